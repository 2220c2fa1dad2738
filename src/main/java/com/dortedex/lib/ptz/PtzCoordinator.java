/*
 * Sits between gesture handling and the PtzCommunicator. Each command is sent on by its type and
 * cast to the matching subclass before the call.
 */
package com.dortedex.lib.ptz;

import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

/**
 * Hands each gesture command to the communicator call for its type.
 */
public class PtzCoordinator {
    private final PtzCommunicator ptzCommunicator;

    public PtzCoordinator(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
    }

    public void executeCommand(PtzCommand command) {
        // The cast depends on getType() matching the class. A type with no case here does nothing,
        // and a null command throws NullPointerException.
        switch (command.getType()) {
            case CENTER:
                ptzCommunicator.executePtzCenterCommand((PtzCenterCommand) command);
                break;
            case ZOOM:
                ptzCommunicator.executePtzZoomCommand((PtzZoomCommand) command);
                break;
        }
    }
}
