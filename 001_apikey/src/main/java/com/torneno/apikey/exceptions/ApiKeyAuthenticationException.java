/*
 * Spring Security authentication failure for API keys that keeps the given message and cause.
 */
package com.torneno.apikey.exceptions;

import org.springframework.security.core.AuthenticationException;

public class ApiKeyAuthenticationException extends AuthenticationException {
  public ApiKeyAuthenticationException(String msg, Throwable t) {
    super(msg, t);
  }
}
