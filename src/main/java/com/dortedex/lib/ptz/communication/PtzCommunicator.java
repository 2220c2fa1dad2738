/*
 * Takes the center and zoom commands that PtzCoordinator sends on, and also the preset calls:
 * moving to a preset and listing the presets.
 */
package com.dortedex.lib.ptz.communication;

import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.List;

/**
 * Sends PTZ commands to a camera; implemented by the app with its own client.
 */
public interface PtzCommunicator {

    void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand);

    /**
     * The scale is relative. See PtzZoomCommand for what its sign means.
     */
    void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand);

    void executePtzGoToPresetCommand(PtzPreset ptzPreset);

    /**
     * Called off the main thread, so it may block.
     */
    List<PtzPreset> executePtzGetPresets();
}
