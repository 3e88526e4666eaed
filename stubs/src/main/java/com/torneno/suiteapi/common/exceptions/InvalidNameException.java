// Stand-in for the platform's checked InvalidNameException.
package com.torneno.suiteapi.common.exceptions;

public class InvalidNameException extends Exception {
  public InvalidNameException(String message) {
    super(message);
  }
}
