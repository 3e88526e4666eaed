// Stand-in for the platform's checked InvalidUserException.
package com.torneno.suiteapi.common.exceptions;

public class InvalidUserException extends Exception {
  public InvalidUserException(String message) {
    super(message);
  }
}
