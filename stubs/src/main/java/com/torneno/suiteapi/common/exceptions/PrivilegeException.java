// Stand-in for the platform's checked PrivilegeException.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
  public PrivilegeException(String message) {
    super(message);
  }
}
