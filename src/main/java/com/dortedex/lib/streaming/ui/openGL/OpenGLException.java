/*
 * Unchecked exception raised when an OpenGL ES call reports an error.
 */
package com.dortedex.lib.streaming.ui.openGL;

public class OpenGLException extends RuntimeException {
    public OpenGLException(String message) {
        super(message);
    }
}
