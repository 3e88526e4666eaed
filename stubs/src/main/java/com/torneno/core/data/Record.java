// Stand-in for the platform's dictionary storage: named fields, each holding a Value.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Record {
  private final Map<String, Value> fields;

  public Record(Map<String, Value> fields) {
    this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
  }

  /** A field that the record doesn't hold reads as a null value. */
  public Value getValue(String field) {
    return fields.getOrDefault(field, new Value(null, null));
  }

  public Set<String> getFieldNames() {
    return fields.keySet();
  }
}
