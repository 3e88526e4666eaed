// Stand-in for the platform's monitoring settings (system property conf.monitoring.apiKeyMetricsPeriodMs).
package com.torneno.common.monitoring;

import com.torneno.common.config.AbstractConfiguration;

public class MonitoringConfiguration extends AbstractConfiguration {
  private static final int ONE_HOUR_MS = 60 * 60 * 1000;

  public MonitoringConfiguration() {
    super("conf.monitoring", false);
  }

  public long getApiKeyMetricsPeriodMs() {
    return getInt("apiKeyMetricsPeriodMs", ONE_HOUR_MS);
  }
}
