// Stand-in for the platform's CSV log layout base: a header line of the column names.
package com.torneno.common.logging;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {
  public enum TimestampFormat {
    NUMERIC_TIMESTAMP
  }

  private final List<String> columnNames;

  protected CsvHeaderLayout(List<String> columnNames) {
    this.columnNames = columnNames;
  }

  @Override
  public String getHeader() {
    return toCsv(columnNames) + LINE_SEP;
  }

  @Override
  public void activateOptions() {
  }

  protected static String toCsv(List<?> values) {
    return values.stream().map(CsvHeaderLayout::quote).collect(Collectors.joining(","));
  }

  private static String quote(Object value) {
    String text = String.valueOf(value);
    return text.matches(".*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
  }
}
