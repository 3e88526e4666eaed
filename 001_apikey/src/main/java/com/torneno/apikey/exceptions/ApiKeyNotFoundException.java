/*
 * Signals that no matching API key was found, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyNotFoundException extends ApiKeyException {
  public ApiKeyNotFoundException() {
    super("authentication.apikey.notfound");
  }
}
