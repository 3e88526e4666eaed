// Stand-in for the platform's unchecked error for a user that isn't known.
package com.torneno.services.exceptions;

public class InvalidUserException extends RuntimeException {
  public InvalidUserException(String message) {
    super(message);
  }
}
