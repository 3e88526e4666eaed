/*
 * Signals that verifying an API key token failed, keeping the cause.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyTokenVerifyException extends ApiKeyException  {

  public ApiKeyTokenVerifyException(Throwable e) {
    super("authentication.apikey.verify", e);
  }
}
