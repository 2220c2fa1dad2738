/*
 * Runs one stream client on its own thread, with the VideoController's state deciding what the
 * thread does. run starts a 30-second setup watchdog, calls the subclass's clientSetup, then polls
 * the controller's state: STARTING leads to clientPlay followed by a wait for stopping, and
 * STOPPING leads to clientStop and ends the loop. Pausing is coordinated through
 * synchronizeFrameLock, where continueExecution sets the paused flag and wakes the thread blocked
 * in sleepIfPaused.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.util.TimeoutTask;

public abstract class AbstractClient extends Thread {

    private static final String TAG = AbstractClient.class.getSimpleName();

    protected final VideoController videoController;
    protected final Object synchronizeFrameLock = new Object();

    private static final int OPEN_STREAM_TIMEOUT_MILLIS = 30000;
    private boolean isRunning = true;
    protected boolean isStreamPaused = false;
    /**
     * If clientSetup has not returned within 30000 ms, the controller is sent
     * OPENING_STREAM_TIMEOUT.
     */
    private TimeoutTask setupTimeoutTask = new TimeoutTask("SetupTimeoutTask", new Runnable() {

        @Override
        public void run() {
            videoController.error(VideoController.Error.OPENING_STREAM_TIMEOUT);
            AxisLog.e(TAG, "Setup timer timed out.");
        }
    }, OPEN_STREAM_TIMEOUT_MILLIS);

    protected VideoController.ThreadClient threadClient;

    public AbstractClient(VideoController videoController, VideoController.ThreadClient threadClient) {
        this.videoController = videoController;
        this.threadClient = threadClient;
        // The client is registered in the constructor, so the controller knows it before the
        // thread runs.
        videoController.register(threadClient);
    }

    @Override
    public void run() {
        AxisLog.d(TAG, threadClient + " started.");
        setName(threadClient.toString());

        try {
            setupTimeoutTask.setName("SetupTimeoutTask - " + threadClient);
            setupTimeoutTask.start();
            clientSetup();
            setupTimeoutTask.stop();

            // States other than STARTING and STOPPING do nothing here, and the loop reads the
            // state again.
            while (isRunning) {
                switch (videoController.getState()) {
                    case STARTING:
                        AxisLog.d(TAG, "PLAYING in " + threadClient.toString());
                        // The state is acknowledged before clientPlay, so the acknowledgement does
                        // not wait for playback to finish.
                        videoController.acknowledgeNewState(threadClient);
                        clientPlay();
                        AxisLog.d(TAG, "Playing Completed for " + threadClient.toString());
                        clientDone();
                        break;
                    case STOPPING:
                        AxisLog.d(TAG, "STOPPING in " + threadClient.toString());
                        // Clearing isRunning makes this the last pass, and the controller is only
                        // acknowledged once clientStop has returned.
                        isRunning = false;
                        clientStop();
                        videoController.acknowledgeNewState(threadClient);
                        AxisLog.d(TAG, "STOPPED in " + threadClient.toString());
                        break;
                    default:
                        break;
                }
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            AxisLog.e("Unable to run thread for " + threadClient.toString(), e);
            videoController.error(VideoController.Error.READING_STREAM);
        }
        AxisLog.v(TAG, "Thread finished.");
    }

    public boolean isRunning() {
        return isRunning;
    }

    public abstract void frameStepWithInfo(FrameStepInfo frameStepInfo);

    /**
     * Subclasses that support resetting must override this, or callers get
     * UnsupportedOperationException.
     */
    public void clientReset() {
        throw new UnsupportedOperationException("This method is not overridden.");
    }

    protected void clientDone() {
        AxisLog.d(TAG, "clientDone() for " + threadClient.toString());
        // Wait for STOPPING
        while (!videoController.isStopping()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                AxisLog.exception(e);
            }
        }
    }

    protected abstract void clientSetup();

    protected abstract void clientPlay();

    protected abstract void clientStop();

    /**
     * Returns false once the controller is stopping or stopped. While paused it blocks until
     * notified, then returns whether the pause was lifted: continueExecution(true) gives true,
     * continueExecution(false) gives false. When not paused it returns true at once.
     */
    protected boolean sleepIfPaused() {
        synchronized (synchronizeFrameLock) {
            if (videoController.isStopping() || videoController.isStopped()) {
                return false;
            }
            if (isStreamPaused) {
                try {
                    synchronizeFrameLock.wait();
                } catch (InterruptedException ignored) {
                }
                return !isStreamPaused;
            } else {
                return true;
            }
        }
    }

    public abstract void pauseStream();

    public abstract void resumeStream();

    /**
     * Sets the flag read by sleepIfPaused and wakes one waiting thread under the same lock.
     */
    protected void continueExecution(boolean shouldExecute) {
        synchronized (synchronizeFrameLock) {
            isStreamPaused = !shouldExecute;
            synchronizeFrameLock.notify();
        }
    }
}
