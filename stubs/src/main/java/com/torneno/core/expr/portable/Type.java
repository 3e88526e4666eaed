// Stand-in for the platform's expression types: each type makes values and casts storage to its own form.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.common.Session;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.function.Function;

public final class Type<T> {
  public static final Type<String> STRING = new Type<>("Text", Type::toText);
  public static final Type<String> USERNAME = new Type<>("User", Type::toText);
  public static final Type<Integer> INTEGER = new Type<>("Number (Integer)", Type::toInteger);
  public static final Type<Boolean> BOOLEAN = new Type<>("Boolean", o -> new Value(null, o).booleanValue());
  public static final Type<Timestamp> DATETIME = new Type<>("Date and Time", o -> (Timestamp) o);
  public static final Type<Record> DICTIONARY = new Type<>("Dictionary", o -> (Record) o);
  public static final Type<String[]> LIST_OF_STRING = new Type<>("List of Text", Type::toTexts);
  public static final Type<String[]> LIST_OF_USERNAME = new Type<>("List of User", Type::toTexts);
  public static final Type<Integer[]> LIST_OF_INTEGER = new Type<>("List of Number (Integer)",
      o -> o instanceof Object[] ? Arrays.stream((Object[]) o).map(Type::toInteger).toArray(Integer[]::new) : new Integer[] {toInteger(o)});
  public static final Type<Record[]> LIST_OF_DICTIONARY = new Type<>("List of Dictionary", o -> (Record[]) o);
  public static final Type<Value[]> LIST_OF_VARIANT = new Type<>("List of Variant", o -> (Value[]) o);

  private final String name;
  private final Function<Object, T> cast;

  private Type(String name, Function<Object, T> cast) {
    this.name = name;
    this.cast = cast;
  }

  public Value valueOf(T storage) {
    return new Value(this, storage);
  }

  /** Casts the value's storage to this type's storage form; a storage that can't be cast is a script error. */
  public T castStorage(Value value, Session session) {
    Object storage = value.getValue();
    if (storage == null) {
      return null;
    }
    try {
      return cast.apply(storage instanceof Value ? ((Value) storage).getValue() : storage);
    } catch (RuntimeException e) {
      throw new ScriptException("Cannot cast " + storage + " to " + name, e);
    }
  }

  @Override
  public String toString() {
    return name;
  }

  private static String toText(Object o) {
    return o instanceof Object[] && ((Object[]) o).length == 1 ? String.valueOf(((Object[]) o)[0]) : String.valueOf(o);
  }

  private static Integer toInteger(Object o) {
    if (o instanceof Value) {
      return toInteger(((Value) o).getValue());
    }
    return o instanceof Number ? ((Number) o).intValue() : Integer.valueOf(o.toString().trim());
  }

  private static String[] toTexts(Object o) {
    if (o instanceof Object[]) {
      return Arrays.stream((Object[]) o).map(e -> e instanceof Value ? ((Value) e).toString() : String.valueOf(e)).toArray(String[]::new);
    }
    return new String[] {o.toString()};
  }
}
