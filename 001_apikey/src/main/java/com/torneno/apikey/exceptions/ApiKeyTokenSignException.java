/*
 * Signals that signing an API key token failed, keeping the cause.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyTokenSignException extends ApiKeyException  {

  public ApiKeyTokenSignException(Throwable e) {
    super("authentication.apikey.sign", e);
  }
}
