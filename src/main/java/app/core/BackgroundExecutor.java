/*
 * Runs submitted tasks one at a time on a single background thread, shared through a lazily
 * created instance; shutdown discards that instance so the next getInstance call builds a new
 * executor.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    public static volatile BackgroundExecutor instance;

    public ExecutorService executor;


    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the reference is what lets getInstance replace the stopped executor.
            instance = null;
        }
    }
}
