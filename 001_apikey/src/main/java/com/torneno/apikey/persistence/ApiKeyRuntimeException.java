package com.torneno.apikey.persistence;

/**
 * Unchecked failure of the API key store.
 */
public class ApiKeyRuntimeException extends RuntimeException {
  public ApiKeyRuntimeException(String message) {
    super(message);
  }
}
