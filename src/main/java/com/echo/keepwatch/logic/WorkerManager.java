package com.echo.keepwatch.logic;

/**
 * The app's one pool of Workers: every Worker uses it unless it is given another pool.
 */
public class WorkerManager extends ThreadPool {
    /**
     * All Workers on this pool share these four threads, so a fifth waits for one to free up.
     */
    private static final int THREAD_COUNT = 4;
    private static WorkerManager instance;

    private WorkerManager() {
        super("WorkerManager", THREAD_COUNT);
    }

    /**
     * Synchronized so that two first callers cannot build two pools.
     */
    public static synchronized WorkerManager getInstance() {
        if (instance == null) {
            instance = new WorkerManager();
        }
        return instance;
    }

    /**
     * Starts the worker on this pool with its time limit; its onPostRun then runs on the main
     * thread.
     */
    public static void submit(Worker worker) {
        // The worker starts itself, and this method adds nothing to that call.
        worker.start();
    }
}
