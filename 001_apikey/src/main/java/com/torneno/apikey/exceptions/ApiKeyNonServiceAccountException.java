/*
 * Signals an API key used for an account that is not a service account.
 */
package com.torneno.apikey.exceptions;

public class ApiKeyNonServiceAccountException extends ApiKeyException {
  public ApiKeyNonServiceAccountException() {
    super("authentication.apikey.nonServiceAccountException");
  }
}
