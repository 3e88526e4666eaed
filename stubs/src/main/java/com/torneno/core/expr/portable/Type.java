// Stand-in for the platform's expression types: each type makes values and casts storage to its own form.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.common.Session;

import java.sql.Timestamp;
import java.util.function.Function;

public final class Type<T> {
  public static final Type<String> STRING = new Type<>(Object::toString);
  public static final Type<String> USERNAME = new Type<>(Object::toString);
  public static final Type<Integer> INTEGER = new Type<>(o -> ((Number) o).intValue());
  public static final Type<Boolean> BOOLEAN = new Type<>(o -> (Boolean) o);
  public static final Type<Timestamp> DATETIME = new Type<>(o -> (Timestamp) o);
  public static final Type<Record> DICTIONARY = new Type<>(o -> (Record) o);
  public static final Type<String[]> LIST_OF_STRING = new Type<>(o -> (String[]) o);
  public static final Type<String[]> LIST_OF_USERNAME = new Type<>(o -> (String[]) o);
  public static final Type<Integer[]> LIST_OF_INTEGER = new Type<>(o -> (Integer[]) o);
  public static final Type<Record[]> LIST_OF_DICTIONARY = new Type<>(o -> (Record[]) o);
  public static final Type<Value[]> LIST_OF_VARIANT = new Type<>(o -> (Value[]) o);

  private final Function<Object, T> cast;

  private Type(Function<Object, T> cast) {
    this.cast = cast;
  }

  public Value valueOf(T storage) {
    return new Value(this, storage);
  }

  /** Casts the value's storage to this type's storage form. */
  public T castStorage(Value value, Session session) {
    return value.isNull() ? null : cast.apply(value.getValue());
  }
}
