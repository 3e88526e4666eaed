// Stand-in for the platform's typed value, the form in which values cross to server code.
package com.torneno.core.expr.portable;

public class TypedValue {
  private final Type<?> type;
  private final Object value;

  public TypedValue(Type<?> type, Object value) {
    this.type = type;
    this.value = value;
  }

  public Type<?> getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }
}
