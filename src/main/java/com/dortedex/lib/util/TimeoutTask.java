package com.dortedex.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;

/**
 * Utility for implementing a timeout mechanism. Uses an internal thread
 * for doing the timeout handling.
 */
public class TimeoutTask implements Runnable {
    private final static String TAG = "TimeoutTask";

    private enum TimeoutState {
        CREATED, STARTED, STOPPED
    };
    // Used in start and stop to check that the current state is correct.
    private TimeoutState timeoutState = TimeoutState.CREATED;

    // Name used for debugging
    private String name;
    // Called if timeout triggered.
    private Runnable runnable;
    // Timeout delay
    private int delayMillis;

    // Used to keep track of number of running timeouts.
    private static int taskCounter = 0;
    // Class variable keeping track of thread that is scheduling the timeouts
    private static SchedulingThread schedulingThread = null;

    public TimeoutTask(String name, Runnable runnable, int delayMillis) {
        this.name = name;
        this.runnable = runnable;
        this.delayMillis = delayMillis;
    }

    /**
     * Called when we have timed out.
     */
    @Override
    public void run() {
        // Holds the class lock while the timeout runnable runs, so start, stop and reset on any
        // task wait for it.
        synchronized (TimeoutTask.class) {
            AxisLog.e(TAG, "Timeout triggered. name=" + name);
            AxisLog.logStackTrace();
            // The thread is not quit here even when the count reaches zero; only stop quits it.
            taskCounter--;
            timeoutState = TimeoutState.STOPPED;
            runnable.run();
        }
    }

    /**
     * Called to start a new timeout. Keeps track of number of running
     * timeouts. Schedules the event on our SchedulingThread.
     */
    public void start() {
        synchronized (TimeoutTask.class) {
            // A task starts once; after STOPPED a new TimeoutTask is needed.
            if (timeoutState != TimeoutState.CREATED) {
                AxisLog.e(TAG, "Trying to start a timeout thats not in CREATED state. name=" + name);
                return;
            }

            AxisLog.d(TAG, "Starting timeouttask name=" + name);
            // One scheduling thread is shared by all tasks and created lazily by the first start.
            if (schedulingThread == null) {
                AxisLog.d(TAG, "Starting SchedulingThread. name=" + name);
                schedulingThread = new SchedulingThread();
                schedulingThread.setName("TimeoutTask");
                schedulingThread.start();
            }

            timeoutState = TimeoutState.STARTED;
            taskCounter++;
            schedulingThread.getHandler().postDelayed(this, delayMillis);
        }
    }

    /**
     * Called when we want to stop a timeout.
     * Keeps track of number of running timeouts.
     * Removes the event from our SchedulingThread.
     */
    public void stop() {
        synchronized (TimeoutTask.class) {
            if (timeoutState != TimeoutState.STARTED) {
                AxisLog.w(TAG, "Trying to stop a timeout that is not in STARTED state. name=" + name);
                return;
            }

            AxisLog.d(TAG, "Stopping timeouttask name=" + name);
            schedulingThread.getHandler().removeCallbacks(this);

            taskCounter--;
            timeoutState = TimeoutState.STOPPED;

            // Quits the shared looper when the last started task is stopped; a later start creates
            // a fresh thread.
            if (taskCounter == 0) {
                AxisLog.d(TAG, "Stopping SchedulingThread. name=" + name);
                schedulingThread.getHandler().getLooper().quit();
                schedulingThread = null;
            }
        }
    }

    /**
     * Called on timeouts that are already started to reset the timeout.
     * This is done by simply removing the existing event from the SchedulingThread
     * and then creating a new timeout.
     */
    public void reset() {
        synchronized (TimeoutTask.class) {
            if (timeoutState != TimeoutState.STARTED) {
                AxisLog.e(TAG, "Trying to reset a timeout that is not in STARTED state. name=" + name);
                AxisLog.logStackTrace();
                return;
            }
            AxisLog.v(TAG, "Reset timeouttask name=" + name);
            // Removing before reposting keeps at most one pending timeout per task, restarting the
            // full delay.
            schedulingThread.getHandler().removeCallbacks(this);
            schedulingThread.getHandler().postDelayed(this, delayMillis);
        }
    }

    /**
     * Set the name of the timeout. Is used for debug.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Thread used to schedule timeouts.
     */
    private static class SchedulingThread extends Thread {
        // Avoid caching handler as it is accessed by two threads.
        private volatile Handler handler = null;

        public Handler getHandler() {
            // Waits for run() on the new thread to create the handler; callers hold the class lock
            // while spinning.
            while (handler == null) {
                // Ugly hack but we only have to do it at the start.
                try {
                    Thread.sleep(1);
                    AxisLog.d(TAG, "Slept for handler.");
                } catch (InterruptedException e) {
                    AxisLog.exception(e);
                }
            }
            return handler;
        }

        public void run() {
            // The handler is created after prepare so it binds to this thread's looper.
            Looper.prepare();
            handler = new Handler();
            Looper.loop();
        }
    }
}
