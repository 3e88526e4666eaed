/*
 * Counts API key management actions in the aggregated product metrics. Each record uses the key
 * formed from the prefix and a suffix, for example "apiKey.management.create".
 */
package com.torneno.apikey.logging;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public final class ApiKeyProductMetricsLogger {
    private static final String API_KEY_MANAGEMENT_PREFIX = "apiKey.management";
    public static final String CREATE_API_KEY_SUFFIX = ".create";
    public static final String DEACTIVATE_API_KEY_SUFFIX = ".deactivate";
    public static final String REACTIVATE_API_KEY_SUFFIX = ".reactivate";
    public static final String DELETE_API_KEY_SUFFIX = ".delete";
    public static final String RENAME_API_KEY_SUFFIX = ".rename";
    
    private ApiKeyProductMetricsLogger() {}

    /**
     * The suffix is appended as given, so callers pass one of the constants above, each of which
     * starts with its dot.
     */
    public static void logApiKeyManagementEvent(String suffix) {
        ProductMetricsAggregatedDataCollector.recordData(API_KEY_MANAGEMENT_PREFIX + suffix);
    }
}
