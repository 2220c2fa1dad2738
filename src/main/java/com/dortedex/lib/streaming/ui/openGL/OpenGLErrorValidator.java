/*
 * Turns a pending OpenGL ES error into an unchecked OpenGLException whose message carries the
 * operation name and the numeric error code.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.opengl.GLES20;

class OpenGLErrorValidator {

    /**
     * Throws OpenGLException if the last GL call, named by operation, raised an error.
     */
    static void checkGLError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new OpenGLException(operation + ": glError " + error);
        }
    }
}
