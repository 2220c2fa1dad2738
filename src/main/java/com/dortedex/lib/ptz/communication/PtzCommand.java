/*
 * Each subclass returns a fixed type, which PtzCoordinator uses to choose the cast and the call.
 */
package com.dortedex.lib.ptz.communication;

/**
 * A PTZ command made by a gesture; the type tells which communicator call carries it.
 */
public abstract class PtzCommand {

    public enum CommandType {
        CENTER,
        ZOOM
    }

    public abstract CommandType getType();
}
