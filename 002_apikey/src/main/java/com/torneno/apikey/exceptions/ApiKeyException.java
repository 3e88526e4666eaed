/*
 * Checked base exception for API key failures, built from a message with or without an underlying
 * cause.
 */
package com.torneno.apikey.exceptions;

/**
 * Generic API Key Exception
 *
 */
public class ApiKeyException extends Exception {
    
    public ApiKeyException(String message, Throwable throwable) {
        super(message, throwable);
    }    
 
    public ApiKeyException(String message) {
        super(message);
    }
}
