// Stand-in for the platform's log scheduler: starts with the Spring context and runs the logging task
// at a fixed rate while logging is enabled; stops with the context.
package com.torneno.common.monitoring;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.context.SmartLifecycle;

public abstract class AbstractLogScheduler implements SmartLifecycle {
  private ScheduledExecutorService executor;

  protected abstract Runnable getLoggingRunnable();

  protected abstract boolean isLoggingEnabled();

  protected abstract long getLogPeriodMs();

  @Override
  public synchronized void start() {
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, getClass().getSimpleName());
      thread.setDaemon(true);
      return thread;
    });
    long period = getLogPeriodMs();
    executor.scheduleAtFixedRate(() -> {
      if (isLoggingEnabled()) {
        getLoggingRunnable().run();
      }
    }, period, period, TimeUnit.MILLISECONDS);
  }

  @Override
  public synchronized void stop() {
    executor.shutdownNow();
    executor = null;
  }

  @Override
  public synchronized boolean isRunning() {
    return executor != null;
  }
}
