// Stand-in for the platform's log scheduler: starts with the Spring context and runs the logging task
// at a fixed rate while logging is enabled; stops with the context.
package com.torneno.common.monitoring;

import com.torneno.stubs.ScheduledLifecycle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractLogScheduler extends ScheduledLifecycle {

  protected abstract Runnable getLoggingRunnable();

  protected abstract boolean isLoggingEnabled();

  protected abstract long getLogPeriodMs();

  @Override
  protected void schedule(ScheduledExecutorService executor) {
    long period = getLogPeriodMs();
    executor.scheduleAtFixedRate(() -> {
      if (isLoggingEnabled()) {
        getLoggingRunnable().run();
      }
    }, period, period, TimeUnit.MILLISECONDS);
  }

  @Override
  protected String threadName() {
    return getClass().getSimpleName();
  }
}
