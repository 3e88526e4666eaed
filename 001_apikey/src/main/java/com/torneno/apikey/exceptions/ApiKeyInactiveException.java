/*
 * Signals use of an inactive API key, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyInactiveException extends ApiKeyException {
  public ApiKeyInactiveException() {
    super("apikey.use.keyInactive");
  }
}
