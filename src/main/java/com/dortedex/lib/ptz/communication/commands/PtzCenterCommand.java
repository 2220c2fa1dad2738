/*
 * Pairs the target point with the size of the view it was taken in, because a pixel position alone
 * does not say where on the image it lies. getType returns CENTER, so PtzCoordinator casts the
 * command to this class.
 */
package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;

/**
 * Centres the camera on a point of a view of the given size.
 */
public class PtzCenterCommand extends PtzCommand {
    private final PtzPoint point;
    private final PtzSize size;

    public PtzCenterCommand(PtzPoint point, PtzSize size) {
        this.point = point;
        this.size = size;
    }

    public PtzPoint getPoint() {
        return point;
    }

    public PtzSize getSize() {
        return size;
    }

    @Override
    public CommandType getType() {
        return CommandType.CENTER;
    }
}
