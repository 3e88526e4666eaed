/*
 * Runs a periodic job that collects API key stats and writes them as one info row to the api-keys
 * data-metrics logger. The base scheduler uses the three overrides to learn what to run, whether
 * to run it and how often.
 */
package com.torneno.apikey.logging;

import com.torneno.common.monitoring.AbstractLogScheduler;
import com.torneno.common.monitoring.MonitoringConfiguration;

import org.apache.log4j.Logger;

public class ApiKeyDataMetricsLogScheduler extends AbstractLogScheduler {
    private static final Logger API_KEYS_METRICS_LOG = Logger.getLogger("com.appian.data-metrics.api-keys");

    private MonitoringConfiguration config;
    private ApiKeyDataMetricsLogger apiKeyDataMetricsLogger;

    public ApiKeyDataMetricsLogScheduler(MonitoringConfiguration config,
            ApiKeyDataMetricsLogger apiKeyDataMetricsLogger) {
        this.config = config;
        this.apiKeyDataMetricsLogger = apiKeyDataMetricsLogger;
    }

    @Override
    protected Runnable getLoggingRunnable() {
        // Any exception from collecting the stats is caught and logged as a fixed error message,
        // so it never escapes the runnable. The exception itself is not logged.
        return () -> {
            try {
                ApiKeyStats apiKeyStats = apiKeyDataMetricsLogger.getApiKeyStats();
                API_KEYS_METRICS_LOG.info(ApiKeyDataMetrics.getStatsAsList(apiKeyStats));
            } catch (Exception e) {
                API_KEYS_METRICS_LOG.error("Unable to successfully retrieve data metrics for API Keys");
            }
        };
    }

    @Override
    protected boolean isLoggingEnabled() {
        // Logging is enabled only while INFO is enabled for this logger.
        return API_KEYS_METRICS_LOG.isInfoEnabled();
    }

    @Override
    protected long getLogPeriodMs() {
        // The period is read from the monitoring configuration on every call.
        return config.getApiKeyMetricsPeriodMs();
    }
}
