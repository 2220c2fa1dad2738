/*
 * Runs on the Timer's thread rather than the main thread, and leaves the ending itself to the call
 * manager.
 */
package com.dortedex.lib.doorstation;

import java.util.TimerTask;

/**
 * Ends a call that is still ringing when the ringing timeout passes.
 */
class DoorStationRingingTimerTask extends TimerTask {
    @Override
    public void run() {
        DoorStationCallManager.getInstance().timeoutCall();
    }
}
