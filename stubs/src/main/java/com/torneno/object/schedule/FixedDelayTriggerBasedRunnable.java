// Stand-in for the platform's scheduled task: starts with the Spring context and runs with a fixed
// delay between runs, each time that shouldRun() allows it; stops with the context.
package com.torneno.object.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.context.SmartLifecycle;

public abstract class FixedDelayTriggerBasedRunnable implements Runnable, SmartLifecycle {
  private static final Logger LOG = Logger.getLogger(FixedDelayTriggerBasedRunnable.class);

  private ScheduledExecutorService executor;

  protected abstract int getFixedDelay();

  public abstract boolean shouldRun();

  public abstract String getKey();

  @Override
  public synchronized void start() {
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, getKey());
      thread.setDaemon(true);
      return thread;
    });
    long delay = getFixedDelay();
    executor.scheduleWithFixedDelay(() -> {
      try {
        if (shouldRun()) {
          run();
        }
      } catch (RuntimeException e) {
        LOG.error("Scheduled task " + getKey() + " failed", e);
      }
    }, delay, delay, TimeUnit.MILLISECONDS);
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
