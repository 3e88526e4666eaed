/*
 * Wraps any throwable with a null message; AbstractApiKeyReactionFunction unwraps it and reports
 * the cause.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyExceptionWrapper extends ApiKeyException {

  public ApiKeyExceptionWrapper(Throwable cause) {
    super(null, cause);
  }
}
