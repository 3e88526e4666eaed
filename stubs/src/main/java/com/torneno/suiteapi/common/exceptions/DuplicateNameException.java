// Stand-in for the platform's checked DuplicateNameException.
package com.torneno.suiteapi.common.exceptions;

public class DuplicateNameException extends Exception {
  public DuplicateNameException(String message) {
    super(message);
  }
}
