/*
 * Signals a service account given in an invalid format, using a fixed message.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyServiceAccountFormatException extends ApiKeyException {

  public ApiKeyServiceAccountFormatException() {
    super("apiKey.error.serviceAccount.invalidFormat");
  }
}
