/*
 * Signals use of a revoked API key, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyRevokedException extends ApiKeyException {

  public ApiKeyRevokedException() {
    super("apikey.use.keyRevoked");
  }
}
