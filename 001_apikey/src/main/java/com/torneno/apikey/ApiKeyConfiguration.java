/*
 * Exposes the service account sync settings as typed getters, each reading the key
 * serviceAccountSync.<name> through the inherited lookup for the conf.apiKey prefix and returning
 * a built-in default when no value is found.
 */
package com.torneno.apikey;

import com.torneno.common.config.AbstractConfiguration;

import java.util.concurrent.TimeUnit;

public class ApiKeyConfiguration extends AbstractConfiguration {

  public static final String PROPERTY_PREFIX = "conf.apiKey";

  public ApiKeyConfiguration() {
    super(PROPERTY_PREFIX, false);
  }

  private static final String SERVICE_ACCOUNT_SYNC = "serviceAccountSync";

  /**
   * Evaluates to 3600, so the sync period is one hour unless a period is configured.
   */
  private static final int ONE_HOUR_IN_SECONDS = (int) TimeUnit.SECONDS.convert(1L, TimeUnit.HOURS);

  /**
   * @return How often (in seconds) the service account sync task should run.
   */
  public int getServiceAccountSyncPeriod() {
    return getInt(SERVICE_ACCOUNT_SYNC + ".period", ONE_HOUR_IN_SECONDS);
  }

  public boolean getServiceAccountSyncEnabled() {
    return getBoolean(SERVICE_ACCOUNT_SYNC + ".enabled", true);
  }

  public int getServiceAccountSyncBatchSize() {
    return getInt(SERVICE_ACCOUNT_SYNC + ".batchSize", 100);
  }

  public int getServiceAccountSyncBatchDelay() {
    return getInt(SERVICE_ACCOUNT_SYNC + ".batchDelay", 10);
  }
}
