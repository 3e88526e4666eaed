/*
 * Defines the CSV columns of the API key metrics log and turns an ApiKeyStats into the values for
 * one row. The Layout takes its header names from ApiKeysColumn in declaration order, together
 * with a numeric timestamp format. getStatsAsList supplies the five values that follow TIMESTAMP,
 * in the same order.
 */
package com.torneno.apikey.logging;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class ApiKeyDataMetrics {
    private ApiKeyDataMetrics() {}

    /**
     * Declaration order sets the header order. Any reorder or new column must be mirrored in
     * getStatsAsList, or the values land under the wrong headers.
     */
    public enum ApiKeysColumn {
        TIMESTAMP("Timestamp"),
        NUM_ACTIVE_API_KEYS("Number of Active API Keys in the System"),
        NUM_INACTIVE_API_KEYS("Number of Inactive API Keys in the System"),
        NUM_SERVICE_ACCOUNTS("Number of Service Accounts"),
        MAX_NUM_KEYS_ONE_ACCOUNT("Max Number of Keys Associate With One Account"),
        AVG_NUM_KEYS_PER_ACCOUNT("Avg Number of Keys Associate per Account");

        private String label;

        ApiKeysColumn(String label) {
            this.label = label;
        }

        public String getColumnName() {
            return this.label;
        }

        /**
         * Maps every constant, including TIMESTAMP, to its label, in declaration order.
         */
        public static List<String> getAllColumnNames() {
            return Arrays.stream(values()).map(ApiKeysColumn::getColumnName).collect(Collectors.toList());
        }
    }

    public static class Layout extends CsvLayout {
        public Layout() {
            super(ApiKeysColumn.getAllColumnNames(), CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }
    }

    /**
     * Leaves out TIMESTAMP and follows the enum order from NUM_ACTIVE_API_KEYS onward. For
     * example, 3 active, 1 inactive, 2 accounts, a max of 3 and an average of 2.0 give [3, 1, 2,
     * 3, 2.0]. The returned list cannot be modified.
     */
    public static List<Object> getStatsAsList(ApiKeyStats stats) {
        List<Object> apiKeysStats = new ArrayList<>();
        apiKeysStats.add(stats.getActiveApiKeyCount());
        apiKeysStats.add(stats.getInactiveApiKeyCount());
        apiKeysStats.add(stats.getServiceAccountCount());
        apiKeysStats.add(stats.getMaxNumberOfKeysForOneServiceAccount());
        apiKeysStats.add(stats.getAvgNumberOfKeysPerServiceAccount());
        return Collections.unmodifiableList(apiKeysStats);
    }
}
