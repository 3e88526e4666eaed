// Stand-in for the platform's error for a function or reaction called with the wrong number of arguments.
package com.torneno.core.expr.exceptions;

import com.torneno.core.expr.portable.Value;

public class ParameterCountException extends ScriptException {
  public ParameterCountException(String message) {
    super(message);
  }

  public static void check(Value[] args, int min, int max) {
    int count = args == null ? 0 : args.length;
    if (count < min || count > max) {
      throw new ParameterCountException(
          "Expected " + (min == max ? String.valueOf(min) : min + " to " + max) + " parameters, but found " + count);
    }
  }
}
