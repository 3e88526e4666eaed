// Stand-in for the platform's scheduled task: starts with the Spring context and runs with a fixed
// delay between runs, each time that shouldRun() allows it; stops with the context.
package com.torneno.object.schedule;

import com.torneno.stubs.ScheduledLifecycle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class FixedDelayTriggerBasedRunnable extends ScheduledLifecycle implements Runnable {
  protected abstract int getFixedDelay();

  public abstract boolean shouldRun();

  public abstract String getKey();

  @Override
  protected void schedule(ScheduledExecutorService executor) {
    long delay = getFixedDelay();
    executor.scheduleWithFixedDelay(() -> {
      if (shouldRun()) {
        run();
      }
    }, delay, delay, TimeUnit.MILLISECONDS);
  }

  @Override
  protected String threadName() {
    return getKey();
  }
}
