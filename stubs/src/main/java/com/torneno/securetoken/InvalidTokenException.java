// Stand-in for the platform's error for a malformed or otherwise invalid token.
package com.torneno.securetoken;

public class InvalidTokenException extends RuntimeException {
  public InvalidTokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
