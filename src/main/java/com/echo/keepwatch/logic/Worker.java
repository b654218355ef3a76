/*
 * Wraps an abstract task for a ThreadPool, by default the WorkerManager instance, and reports its
 * outcome through a handler built on the main looper. start queues the worker and posts a timeout
 * message due after mMaxTime. The wrapped runnable calls run(), then posts a finished or canceled
 * message, which handleMessage turns into onPostRun or onCanceled, or into onTimeOut when the
 * delay elapses first. Either report removes the pending timeout.
 */
package com.echo.keepwatch.logic;

import android.os.Looper;
import android.os.Message;

/**
 * Worker is a unit of task in WorkerManager. The relation between Worker and WorkManager is
 * the same as Thread and ThreadPool.
 */
public abstract class Worker implements SafeHandler.IHandlerHost {
    private static final String TAG = "Worker";
    private static final int MSG_FINISHED = 1;
    private static final int MSG_CANCELED = 2;
    private static final int MSG_TIME_OUT = 3;
    private static int count = 0;
    private boolean mCanceled;
    private boolean mFinished;
    private boolean mIsTimeOut;
    /**
     * Names count up from a shared static counter: the first worker is Worker-0, the next
     * Worker-1.
     */
    private String mName = "Worker-" + String.valueOf(count++);
    private ThreadPool mThreadPool = WorkerManager.getInstance();
    /**
     * Timeout delay in milliseconds, read by start, so setMaxTime only takes effect if called
     * before start.
     */
    private int mMaxTime = 30 * 1000;// 默认30秒时间

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // An exception from run is printed and swallowed, so the worker still goes on to the
            // finished path and onPostRun.
            try {
                Worker.this.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a timeout the result is dropped: no finished or canceled message is posted.
            if (mIsTimeOut) return;
            if (isCanceled()) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCELED,
                        Worker.this));
            } else {
                mFinished = true;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISHED,
                        Worker.this));
                // Removes the worker from its pool on normal completion; on the cancel path cancel
                // has already removed it.
                if (mThreadPool != null)
                    mThreadPool.remove(Worker.this);
            }
        }
    };

    private SafeHandler mHandler = new SafeHandler(this, Looper.getMainLooper());

    @Override
    public void handleMessage(Message msg) {
        Worker worker = null;
        switch (msg.what) {
            case MSG_FINISHED:
                try {
                    // msg.obj is the worker that posted the message, which is this same instance
                    // since each worker owns its handler.
                    worker = (Worker) msg.obj;
                    worker.onPostRun();
                    mHandler.removeMessages(MSG_TIME_OUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_CANCELED:
                try {
                    worker = (Worker) msg.obj;
                    worker.mCanceled = true;
                    worker.onCanceled();
                    mHandler.removeMessages(MSG_TIME_OUT);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case MSG_TIME_OUT:
                try {
                    worker = (Worker) msg.obj;
                    worker.mIsTimeOut = true;
                    worker.onTimeOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    protected void onCanceled() {
    }

    protected void onPostRun() {
    }

    protected void onTimeOut() {
    }


    protected abstract void run();

    /**
     * Clears every pending message, the timeout included, before setting the flag; a run already
     * in progress still completes, and then posts MSG_CANCELED, so onCanceled is still called.
     */
    public void cancel() {
        if (mThreadPool != null)
            mThreadPool.remove(this);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void start() {
        if (mThreadPool == null) return;
        mThreadPool.put(this);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIME_OUT, this), mMaxTime);
    }

    public int getMaxTime() {
        return mMaxTime;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    protected Runnable getRunnable() {
        return mRunnable;
    }

    public boolean isFinish() {
        return mFinished;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    protected final void setThreadPool(ThreadPool threadPool) {
        mThreadPool = threadPool;
    }

    @Override
    protected void finalize() throws Throwable {
        if (mThreadPool != null)
            mThreadPool.remove(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.finalize();
    }
}
