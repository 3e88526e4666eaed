// Stand-in for the platform's CSV log layout: a numeric timestamp, then the logged list as CSV values.
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {
  /** NUMERIC_TIMESTAMP, the one format there is, writes the event's epoch milliseconds. */
  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames);
  }

  @Override
  public String format(LoggingEvent event) {
    List<Object> row = new ArrayList<>();
    row.add(event.getTimeStamp());
    Object message = event.getMessage();
    row.addAll(message instanceof List ? (List<?>) message : Collections.singletonList(message));
    return toCsv(row) + LINE_SEP;
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }
}
