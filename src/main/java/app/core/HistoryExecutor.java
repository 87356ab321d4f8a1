/*
 * Shares one single-thread executor, on a thread named HistoryThread, so queued tasks run one
 * after another in the order they were submitted. shutdown stops it and clears the shared
 * instance, so the next getInstance builds a fresh executor.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//处理历史数据的线程
public class HistoryExecutor {
  public ExecutorService executor;
  public static volatile HistoryExecutor instance;


  public static HistoryExecutor getInstance() {
    if (instance == null) {
      synchronized (HistoryExecutor.class) {
        if (instance == null) {
          instance = new HistoryExecutor();
        }
      }
    }
    return instance;
  }

  public HistoryExecutor() {
    executor =
        Executors.newSingleThreadExecutor(runnable -> createThread(runnable));
  }

  public static Thread createThread(Runnable r) {
    Thread thread = new Thread(r, "HistoryThread");
    return thread;
  }

  public void shutdown() {
    if (executor != null) {
      executor.shutdownNow();
      instance = null;
    }
  }

  public void execute(Runnable r) {
    executor.execute(r);
  }
}
