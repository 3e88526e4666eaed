// Stand-in for the platform's dictionary builder.
package com.torneno.core.util;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FluentDictionary {
  private final Map<String, Value> fields = new LinkedHashMap<>();

  private FluentDictionary() {}

  public static FluentDictionary create() {
    return new FluentDictionary();
  }

  public FluentDictionary put(String field, Value value) {
    fields.put(field, value);
    return this;
  }

  public Value toValue() {
    return Type.DICTIONARY.valueOf(new Record(fields));
  }
}
