/*
 * Signals that creating an API key would exceed the limit, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyMaximumLimitException extends ApiKeyException {
  public ApiKeyMaximumLimitException() {
    super("apikey.creation.limitExceeded");
  }
}
