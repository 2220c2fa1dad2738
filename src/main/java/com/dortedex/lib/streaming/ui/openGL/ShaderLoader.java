/*
 * Reads GLSL source text from the app's assets and compiles and links it into a GLES 2.0 program.
 * createProgram compiles the vertex shader first, then the fragment shader, then links both into a
 * program. Any failure is logged and reported as NO_OPEN_GL_RESOURCE instead of a handle, so
 * callers must check for that value. The GLES20 calls act on whatever GL context is current on the
 * calling thread.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

class ShaderLoader {

    /**
     * Zero is the handle OpenGL never assigns to a real object, so it marks failure.
     */
    static final int NO_OPEN_GL_RESOURCE = 0;

    /**
     * Decodes the asset as UTF-8 in chunks of up to 1024 chars; if opening or reading throws
     * IOException, it logs and returns an empty string instead of the source.
     */
    String getShaderFile(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream in;
        Reader inputStreamReader;
        StringBuilder sb = new StringBuilder();

        final int bufsz = 1024;
        char[] buf = new char[bufsz];

        try {
            in = am.open(fileName);
            inputStreamReader = new InputStreamReader(in, StandardCharsets.UTF_8);

            while (true) {
                int read = inputStreamReader.read(buf, 0, bufsz);
                // A negative count means end of stream; zero-length reads just append nothing.
                if (read < 0) {
                    break;
                }
                sb.append(buf, 0, read);
            }
            inputStreamReader.close();
        } catch (IOException e) {
            AxisLog.exception(e);
            AxisLog.e("Shader file: " + fileName + " not found");
            return "";
        }
        return sb.toString();
    }

    int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);

        // Returns before compiling the fragment shader or creating a program when the vertex
        // shader fails.
        if (vertexShader == NO_OPEN_GL_RESOURCE) {
            return NO_OPEN_GL_RESOURCE;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        if (pixelShader == NO_OPEN_GL_RESOURCE) {
            return NO_OPEN_GL_RESOURCE;
        }

        int program = GLES20.glCreateProgram();
        if (program != NO_OPEN_GL_RESOURCE) {
            GLES20.glAttachShader(program, vertexShader);
            OpenGLErrorValidator.checkGLError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            OpenGLErrorValidator.checkGLError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The program is deleted and zero is returned when linking fails, after its info log
            // has been written out.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                AxisLog.e("Could not link program: ");
                AxisLog.e(GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = NO_OPEN_GL_RESOURCE;
            }
        }
        return program;
    }

    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != NO_OPEN_GL_RESOURCE) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A status of 0 is GL_FALSE; the failed shader is deleted so only a zero handle
            // escapes.
            if (compiled[0] == 0) {
                AxisLog.e("Could not compile shader " + shaderType + ":");
                AxisLog.e(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = NO_OPEN_GL_RESOURCE;
            }
        }
        return shader;
    }
}
