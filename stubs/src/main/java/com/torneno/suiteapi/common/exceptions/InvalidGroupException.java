// Stand-in for the platform's checked InvalidGroupException.
package com.torneno.suiteapi.common.exceptions;

public class InvalidGroupException extends Exception {
  public InvalidGroupException(String message) {
    super(message);
  }
}
