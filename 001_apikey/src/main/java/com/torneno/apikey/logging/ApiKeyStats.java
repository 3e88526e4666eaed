/*
 * Holds the API key metrics as read-only values, built only through the nested builder. Builder
 * fields start at zero, so any value never set reads as 0 or 0.0. Each build copies the builder's
 * current values into a new instance.
 */
package com.torneno.apikey.logging;

public final class ApiKeyStats {
    private final int activeApiKeyCount;
    private final int inactiveApiKeyCount;
    private final int serviceAccountCount;
    private final int maxNumberOfKeysForOneServiceAccount;
    private final double avgNumberOfKeysPerServiceAccount;

    /**
     * Copies at build time, so setter calls made on the builder afterwards do not change this
     * instance.
     */
    private ApiKeyStats(ApiKeyStatsBuilder builder) {
        this.activeApiKeyCount = builder.activeApiKeyCount;
        this.serviceAccountCount = builder.serviceAccountCount;
        this.maxNumberOfKeysForOneServiceAccount = builder.maxNumberOfApiKeysForOneServiceAccount;
        this.inactiveApiKeyCount = builder.inactiveApiKeyCount;
        this.avgNumberOfKeysPerServiceAccount = builder.avgNumberOfKeysPerServiceAccount;
    }

    public int getActiveApiKeyCount() {
        return activeApiKeyCount;
    }

    public int getServiceAccountCount() {
        return serviceAccountCount;
    }

    public int getMaxNumberOfKeysForOneServiceAccount() {
        return maxNumberOfKeysForOneServiceAccount;
    }

    public int getInactiveApiKeyCount() {
        return inactiveApiKeyCount;
    }

    public double getAvgNumberOfKeysPerServiceAccount() {
        return avgNumberOfKeysPerServiceAccount;
    }
    
    /**
     * The labels in this text differ from the getter names; for example, activeApiKeyCount appears
     * as numberOfActiveApiKeys.
     */
    @Override
    public String toString() {
        return "ApiKeyStats [numberOfActiveApiKeys=" + activeApiKeyCount + 
               ", numberOfInactiveApiKeys=" + inactiveApiKeyCount +
               ", serviceAccountCount=" + serviceAccountCount +
               ", maxNumberOfKeysForOneServiceAccount=" + maxNumberOfKeysForOneServiceAccount +
               ", avgMumberOfKeysPerServiceAccount=" + avgNumberOfKeysPerServiceAccount + "]";
    }

    /**
     * The setters return void, so values are set in separate statements rather than chained. build
     * can be called more than once, giving independent snapshots.
     */
    public static class ApiKeyStatsBuilder {
        /**
         * Zero defaults mean stats built with no setter calls report 0 for every count and 0.0 for
         * the average.
         */
        private int activeApiKeyCount = 0;
        private int inactiveApiKeyCount = 0;
        private int serviceAccountCount = 0;
        private int maxNumberOfApiKeysForOneServiceAccount = 0;
        private double avgNumberOfKeysPerServiceAccount = 0.0;

        public static ApiKeyStatsBuilder builder() {
            return new ApiKeyStatsBuilder();
        }

        public void setActiveApiKeyCount(int activeApiKeyCount) {
            this.activeApiKeyCount = activeApiKeyCount;
        }

        public void setServiceAccountCount(int serviceAccountCount) {
            this.serviceAccountCount = serviceAccountCount;
        }

        public void setMaxNumberOfApiKeysForOneServiceAccount(int maxNumberOfApiKeysForOneServiceAccount) {
            this.maxNumberOfApiKeysForOneServiceAccount = maxNumberOfApiKeysForOneServiceAccount;
        }

        public void setAvgNumberOfKeysPerServiceAccount(double avgNumberOfKeysPerServiceAccount) {
            this.avgNumberOfKeysPerServiceAccount = avgNumberOfKeysPerServiceAccount;
        }

        public void setInactiveApiKeyCount(int inactiveApiKeyCount) {
            this.inactiveApiKeyCount = inactiveApiKeyCount;
        }

        public ApiKeyStats build() {
            return new ApiKeyStats(this);
        }
    }
}
