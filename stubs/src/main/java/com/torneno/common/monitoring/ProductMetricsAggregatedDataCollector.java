// Stand-in for the platform's product metrics: counts each key and logs the count.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public final class ProductMetricsAggregatedDataCollector {
  private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);
  private static final Map<String, AtomicLong> COUNTS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {}

  public static void recordData(String key) {
    long count = COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
    LOG.info("product metric " + key + " = " + count);
  }
}
