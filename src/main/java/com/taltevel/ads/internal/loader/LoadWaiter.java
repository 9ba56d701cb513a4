package com.taltevel.ads.internal.loader;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Decides when a page load is done. It walks the tasks in config order and releases the blocked
 * caller once expectedCount ads are seen or every task has a result.
 */
final class LoadWaiter implements AdLoadTask.LoadCompletionListener, Runnable {
    private List<AdLoadTask> tasks = new ArrayList<AdLoadTask>();
    /**
     * Number of ads still needed.
     */
    private int remaining = 0;
    private CountDownLatch latch = new CountDownLatch(1);

    private Handler handler;
    private long startTime;

    LoadWaiter(Handler handler, long start, int expectedCount) {
        this.startTime = start;
        this.remaining = expectedCount;
        this.handler = handler;
    }

    void addTasks(List<AdLoadTask> tasks) {
        this.tasks.addAll(tasks);
    }

    void awaitLoad() {
        try {
            // Interruption ends the wait early with no error.
            latch.await(20000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        boolean allAttemptFinished = false;
        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        // Tasks with a result are removed unless they supply the last needed ad. The walk stops at
        // the first task still inside its wait window and reschedules itself for that task's
        // deadline.
        for (Iterator<AdLoadTask> iterator = tasks.iterator(); iterator.hasNext();) {
            AdLoadTask task = iterator.next();
            if (task.hasResult()) {
                if (task.getAd() != null && --remaining <= 0) {
                    // enough stuff fetched
                    allAttemptFinished = true;
                    break;
                } else {
                    // remove current task as we already get result
                    iterator.remove();
                }
            } else {
                // start the task if not yet
                if (!task.isStarted()) {
                    handler.removeCallbacks(task);
                    // An unstarted task is pulled forward: its delayed post is cancelled and it is
                    // posted to run now.
                    handler.post(task);
                }

                // waiting, see if it is timeout
                long taskRemaining = task.getStartTime() - startTime
                        + (task.getWaitDelay() - task.getGetDelay());
                if (elapsed >= taskRemaining) {
                    // timed out, go on with the next task
                } else {
                    // wait for later which task will timeout
                    scheduleRun(this, taskRemaining - elapsed);

                    // we are done for this run
                    return;
                }
            }
        }

        // now, we are either check all task (task list is empty)
        // or all attempt are finished (enough stuff fetched, see above)
        allAttemptFinished = allAttemptFinished || tasks.isEmpty();

        if (allAttemptFinished) {
            // The remaining tasks are cancelled and marked finished, so late results no longer
            // wake this waiter.
            handler.removeCallbacks(this);
            for (AdLoadTask task : tasks) {
                handler.removeCallbacks(task);
                task.markFinished();
            }
            latch.countDown();
        }
    }

    @Override
    public void onComplete() {
        // Completion only posts a recheck to the handler and evaluates nothing inline.
        scheduleRun(this, 0L);
    }

    private void scheduleRun(LoadWaiter runnable, long delay) {
        handler.removeCallbacks(runnable);
        if (delay > 0L) {
            handler.postDelayed(runnable, delay);
        } else {
            handler.post(runnable);
        }
    }
}
