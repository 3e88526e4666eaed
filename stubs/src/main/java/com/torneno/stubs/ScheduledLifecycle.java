// Stand-in for the platform's scheduling: a task scheduled on its own daemon thread when the Spring
// context starts, and stopped with it.
package com.torneno.stubs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.context.SmartLifecycle;

public abstract class ScheduledLifecycle implements SmartLifecycle {
  private ScheduledExecutorService executor;

  protected abstract void schedule(ScheduledExecutorService executor);

  protected abstract String threadName();

  @Override
  public synchronized void start() {
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, threadName());
      thread.setDaemon(true);
      return thread;
    });
    schedule(executor);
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
