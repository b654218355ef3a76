package com.echo.keepwatch.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs Workers on a fixed number of background threads. A Worker is held from put() until it
 * finishes or is removed; removing one that has not started yet keeps it from running.
 */
public class ThreadPool {
    private final ExecutorService mExecutor;
    /**
     * Guarded by this. It is only touched inside the synchronized put and remove.
     */
    private final Map<Worker, Future<?>> mWorkers = new HashMap<>();

    public ThreadPool(final String name, int threadCount) {
        final AtomicInteger number = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered from 1, e.g. "WorkerManager-1" to "WorkerManager-4" for a
                // pool of four.
                Thread thread = new Thread(r, name + "-" + number.incrementAndGet());
                // Pool threads never keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Queues the worker's runnable; a worker that is already held is not queued twice. The
     * worker is let go when its runnable returns, however it ended.
     */
    public synchronized void put(final Worker worker) {
        if (worker == null || mWorkers.containsKey(worker)) return;
        final Runnable runnable = worker.getRunnable();
        // The task is submitted while the lock is held. A task that ends at once therefore blocks
        // in remove until its entry is in the map, and then removes it.
        mWorkers.put(worker, mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                remove(worker);
            }
        }));
    }

    /**
     * Forgets the worker. If it has not started, it will not run; a running one is not
     * interrupted.
     */
    public synchronized void remove(Worker worker) {
        Future<?> future = mWorkers.remove(worker);
        if (future != null) {
            // false: a task that is already running is left to finish.
            future.cancel(false);
        }
    }
}
