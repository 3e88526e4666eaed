/*
 * Signals an API key alias in an invalid format, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyAliasFormatException extends ApiKeyException {

  public ApiKeyAliasFormatException() {
    super("apiKey.alias.invalidFormat");
  }
}
