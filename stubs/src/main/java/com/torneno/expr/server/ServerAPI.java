// Stand-in for the platform's server API: turns expression values into typed values.
package com.torneno.expr.server;

import com.torneno.core.expr.portable.TypedValue;
import com.torneno.core.expr.portable.Value;

public final class ServerAPI {
  private ServerAPI() {}

  public static TypedValue valueToTypedValue(Value value) {
    return new TypedValue(value.getType(), value.getValue());
  }
}
