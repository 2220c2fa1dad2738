/*
 * Carries one float scale for a ZOOM command. Nothing bounds the value: for example, 0.5 zooms in
 * and -0.5 zooms out.
 */
package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzCommand;

/**
 * Relative zoom: 0 keeps the zoom, positive zooms in, negative zooms out.
 */
public class PtzZoomCommand extends PtzCommand {
    private final float scale;

    public PtzZoomCommand(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public CommandType getType() {
        return CommandType.ZOOM;
    }
}
