// Stand-in for the platform's expression value: a type and the storage object that holds the data.
package com.torneno.core.expr.portable;

public class Value {
  public static final Value TRUE = new Value(Type.BOOLEAN, Boolean.TRUE);
  public static final Value FALSE = new Value(Type.BOOLEAN, Boolean.FALSE);

  private final Type<?> type;
  private final Object value;

  public Value(Type<?> type, Object value) {
    this.type = type;
    this.value = value;
  }

  public static Value fromTypedValue(TypedValue typedValue) {
    return new Value(typedValue.getType(), typedValue.getValue());
  }

  public Type<?> getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public boolean isNull() {
    return value == null;
  }

  public boolean booleanValue() {
    return Boolean.TRUE.equals(value);
  }

  public long longValue() {
    return ((Number) value).longValue();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
