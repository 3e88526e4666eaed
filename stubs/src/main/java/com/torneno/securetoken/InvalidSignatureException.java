// Stand-in for the platform's error for a token whose signature doesn't verify.
package com.torneno.securetoken;

public class InvalidSignatureException extends RuntimeException {
  public InvalidSignatureException(String message, Throwable cause) {
    super(message, cause);
  }
}
