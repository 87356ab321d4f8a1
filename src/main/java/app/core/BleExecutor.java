/*
 * A lazily created singleton wraps a single-thread executor whose thread is named BleThread, so
 * submitted BLE tasks run one at a time in submission order. shutdown interrupts that thread and
 * clears the singleton, so the next getInstance builds a fresh executor; any reference kept to the
 * old instance rejects new tasks.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleExecutor {
    public volatile static BleExecutor instance;
    public ExecutorService executor;

    public static BleExecutor getInstance() {
        if (instance == null) {
            synchronized (BleExecutor.class) {
                if (instance == null) {
                    instance = new BleExecutor();
                }
            }
        }
        return instance;
    }

    public BleExecutor() {
        executor = Executors.newSingleThreadExecutor(runnable -> createThread(runnable));
    }

    public static Thread createThread(Runnable runnable) {
        return new Thread(runnable, "BleThread");
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            instance = null;
        }
    }
}
