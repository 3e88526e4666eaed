// Stand-in for the platform's checked InvalidSupervisorException.
package com.torneno.suiteapi.common.exceptions;

public class InvalidSupervisorException extends Exception {
  public InvalidSupervisorException(String message) {
    super(message);
  }
}
