// Stand-in for the platform's expression evaluation error.
package com.torneno.core.expr.exceptions;

public class ScriptException extends RuntimeException {
  public ScriptException(String message) {
    super(message);
  }

  public ScriptException(String message, Throwable cause) {
    super(message, cause);
  }
}
