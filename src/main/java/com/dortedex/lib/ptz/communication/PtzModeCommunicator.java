/*
 * Both sides use booleans, and true means PTZ mode is on.
 */
package com.dortedex.lib.ptz.communication;

/**
 * Tells the app when the user switches PTZ mode, and gives the switch its first state.
 */
public interface PtzModeCommunicator {

    void onPtzModeChanged(boolean enabled);

    boolean getInitialPtzModeState();
}
