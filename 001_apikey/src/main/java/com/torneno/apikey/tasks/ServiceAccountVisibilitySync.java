/*
 * Periodically restricts the visibility of every service account the user facade finds, as a
 * fixed-delay scheduled task. Each pass runs only when a configuration flag allows it, runs under
 * an admin security context, and updates accounts in batches with a sleep between batches.
 */
package com.torneno.apikey.tasks;

import com.torneno.apikey.ApiKeyConfiguration;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.object.schedule.FixedDelayTriggerBasedRunnable;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.personalization.User;

import org.apache.log4j.Logger;

public class ServiceAccountVisibilitySync extends FixedDelayTriggerBasedRunnable {

    private final static Logger LOG = Logger.getLogger(ServiceAccountVisibilitySync.class);

    private ApiKeyServiceProvider apiKeyServiceProvider;
    private UserServiceFacade userServiceFacade;
    private ApiKeyConfiguration apiKeyConfiguration;

    public ServiceAccountVisibilitySync(ApiKeyConfiguration apiKeyConfiguration, UserServiceFacade userServiceFacade) {
        this.userServiceFacade = userServiceFacade;
        this.apiKeyConfiguration = apiKeyConfiguration;
    }

    @Override
    protected int getFixedDelay() {
        // The period is configured in seconds and returned in milliseconds, so a period of 300
        // gives 300000.
        int periodSecs = apiKeyConfiguration.getServiceAccountSyncPeriod();
        return periodSecs * 1000;
    }

    @Override
    public void run() {
        // The whole pass, including lookup and every update, executes inside the helper's admin
        // context.
        SpringSecurityContextHelper.runAsAdmin(() -> syncServiceAccountVisibility());
    }

    @Override
    public boolean shouldRun() {
        return apiKeyConfiguration.getServiceAccountSyncEnabled();
    }

    @Override
    public String getKey() {
        // The class name gives this task a key that stays the same from run to run.
        return ServiceAccountVisibilitySync.class.getName();
    }

    /**
     * Any exception from the lookup, an update or the sleep is logged and ends the pass, so
     * accounts after a failing one wait for the next run.
     */
    private void syncServiceAccountVisibility() {
        try {
            LOG.debug("Finding service accounts");
            final User[] serviceAccounts = userServiceFacade.findServiceAccounts();
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Found %1$d Service Accounts", serviceAccounts.length));
            }

            final int batchSize = apiKeyConfiguration.getServiceAccountSyncBatchSize();
            final long batchDelayMillis = apiKeyConfiguration.getServiceAccountSyncBatchDelay() * 1000;

            // Counts down once per account. With batch size 3 and delay 2, the task sleeps 2000 ms
            // after the third and sixth accounts, including when that account is the last. A size
            // of zero or less sleeps after every account.
            int remainingInBatch = apiKeyConfiguration.getServiceAccountSyncBatchSize();

            for (final User user: serviceAccounts) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Setting visibility for Service Account ID: %1$d", user.getId()));
                }
                userServiceFacade.limitServiceAccountVisibility(user.getUsername());
                // Pause after each full batch to throttle the updates
                if (--remainingInBatch <= 0) {
                    Thread.sleep(batchDelayMillis);
                    remainingInBatch = batchSize;
                }
            }
        } catch (Exception e) {
            LOG.error("Error syncing service accounts visibility", e);
        }
    }
}
