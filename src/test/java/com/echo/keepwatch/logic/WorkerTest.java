/*
 * Tests hand Probe workers to WorkerManager.submit and read Probe's recorded threads and steps.
 * run executes on a pool thread named "WorkerManager-…", and onPostRun follows on the main
 * looper's thread even when run throws. onTimeOut fires on the main looper once getMaxTime
 * milliseconds pass without the work finishing, and after that onPostRun never comes. The tests
 * move main-looper time by hand with idleFor, so the time limit fires at an exact point.
 */
package com.echo.keepwatch.logic;

import android.os.Looper;

import com.echo.keepwatch.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Worker on WorkerManager: work off the main thread, results on it, and the time limit. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    /** Notes where each step ran. */
    static class Probe extends Worker {
        /**
         * The list is synchronized because run adds to it from a pool thread while the test reads
         * it on the main thread.
         */
        final List<String> steps = Collections.synchronizedList(new ArrayList<>());
        /**
         * The test counts release down to unblock a blocked run. ran is counted down when run
         * ends, however it ends.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch ran = new CountDownLatch(1);
        volatile Thread runThread, postThread, timeOutThread;
        boolean block, fail;

        @Override
        protected void run() {
            runThread = Thread.currentThread();
            try {
                if (block) release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                steps.add("run");
                ran.countDown();
            }
            if (fail) throw new IllegalStateException("run failed");
        }

        @Override
        protected void onPostRun() {
            postThread = Thread.currentThread();
            steps.add("post");
        }

        @Override
        protected void onTimeOut() {
            timeOutThread = Thread.currentThread();
            steps.add("timeout");
        }
    }

    @Test
    public void submittedWorkRunsInThePoolAndPostsOnTheMainThreadEvenWhenRunFails() {
        Probe ok = new Probe();
        Probe failing = new Probe();
        failing.fail = true;
        WorkerManager.submit(ok);
        WorkerManager.submit(failing);
        AppHost.await(() -> ok.steps.contains("post") && failing.steps.contains("post"));
        assertNotSame(Looper.getMainLooper().getThread(), ok.runThread);
        assertTrue(ok.runThread.getName().startsWith("WorkerManager-"));
        assertSame(Looper.getMainLooper().getThread(), ok.postThread);
        // isFinish is true here because the work posted before its time limit.
        assertTrue(ok.isFinish());
        assertEquals("[run, post]", ok.steps.toString());
        assertEquals("[run, post]", failing.steps.toString());
        // Finished in time: the pending time-out was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ok.getMaxTime() + 1));
        assertEquals("[run, post]", ok.steps.toString());
    }

    @Test
    public void workPastItsTimeLimitTimesOutOnTheMainThreadAndNeverPosts() throws Exception {
        Probe slow = new Probe();
        slow.block = true;
        slow.setMaxTime(200);
        WorkerManager.submit(slow);
        // At 199 ms of a 200 ms limit nothing has fired. The next 1 ms reaches the limit exactly
        // and fires onTimeOut, while run is still blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(slow.steps.contains("timeout"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[timeout]", slow.steps.toString());
        assertSame(Looper.getMainLooper().getThread(), slow.timeOutThread);

        slow.release.countDown();
        assertTrue(slow.ran.await(5, TimeUnit.SECONDS));
        // Once released, run still completes and records its step, but onPostRun never runs and
        // isFinish stays false.
        AppHost.settle();
        assertEquals("[timeout, run]", slow.steps.toString());
        assertFalse(slow.isFinish());
    }
}
