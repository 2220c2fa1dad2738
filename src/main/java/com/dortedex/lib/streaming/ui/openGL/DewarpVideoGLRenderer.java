/*
 * Renders a dewarped view of a fisheye camera stream with OpenGL ES 2.0. Camera frames arrive
 * through a SurfaceTexture bound to an external OES texture, and a screen-covering quad is drawn
 * by a shader fed with uniforms describing the lens and the view. navigate turns movement and
 * scale input into field of view, effect level, lens profile, pan and tilt, and then into the
 * rotation uniform, all held in fields that onDrawFrame reads. createSurfaceTexture must run on
 * the GL thread before the first onDrawFrame, because it builds the program, looks up every
 * location and creates mSurface.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.renderscript.Float2;
import android.renderscript.Float3;

import androidx.core.math.MathUtils;

import com.dortedex.lib.streaming.StreamingMathUtils;
import com.dortedex.lib.streaming.data.DewarpInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DewarpVideoGLRenderer implements GLRenderer {

    /**
     * Shader attribute and uniform names; each must be active in the linked program, otherwise the
     * lookups in createSurfaceTexture throw.
     */
    private final static String A_POSITION = "position";
    private final static String A_TEXCOORD = "texCoord";
    private final static String U_WIDTH = "width";
    private final static String U_HEIGHT = "height";
    private final static String U_IMAGE_CENTER = "imageCenter";
    private final static String U_LENS_PROFILE = "lensProfile";
    private final static String U_LAMBDA_OFFSET = "lambdaOffset";
    private final static String U_ROTATE_DATA = "rotateData";
    private final static String U_SIZE = "size";
    private final static String U_TANGENT_OF_FIELD_OF_VIEW = "tangentOfFieldOfView";
    /**
     * The external-image texture target that a SurfaceTexture writes camera frames into.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Vertex count passed to glDrawArrays, matching the six entries in each array below.
     */
    private static final int TRIANGLE_VERTICES_DATA_COUNT = 6;
    /**
     * Field-of-view limits in degrees enforced by calculateFieldOfView; MAX_FOV is also the
     * starting value that zoom reduces.
     */
    private static final float MIN_FOV = 10.f;
    private static final float MAX_FOV = 60.f;
    /**
     * Raw move input is multiplied by this before being mapped onto pan or tilt, so an input of ±1
     * becomes ±1.2 of the [-1, 1] input range.
     */
    private static final float USER_INPUT_VELOCITY_FACTOR = 1.2f;

    /**
     * Vertices shader positions. Consist of x, y and z coordinates.
     */
    private static final float[] VERTICES_POSITIONS = new float[] {
            -1.f, -1.f, 0.f,
            -1.f, 1.f, 0.f,
            1.f, -1.f, 0.f,
            1.f, 1.f, 0.f,
            1.f, -1.f, 0.f,
            -1.f, 1.f, 0.f
    };

    /**
     * Texture coordinations of the vertices above.
     */
    private static final float[] VERTICES_TEXCOORDS = new float[] {
            0.f, 0.f,
            0.f, 1.f,
            1.f, 0.f,
            1.f, 1.f,
            1.f, 0.f,
            0.f, 1.f
    };

    /**
     * Static, so every construction reloads the same shader files into fields shared by all
     * instances.
     */
    private static String vertexShader, fragmentShader;

    private DewarpInfo dewarpInfo;

    private FloatBuffer triangleVertices;
    private FloatBuffer texCoordVertices;

    private int positionLocation;
    private int texCoordLocation;
    private int widthLocation;
    private int heightLocation;
    private int lambdaOffsetLocation;
    private int imageCenterLocation;
    private int lensProfileLocation;
    private int rotateDataLocation;
    private int sizeLocation;
    private int program;
    private int textureID;
    private SurfaceTexture mSurface;
    private int tangentOfFieldOfViewLocation;

    /**
     * Angle in radians sent as the lambdaOffset uniform, fixed in the constructor by mount
     * orientation.
     */
    private float lambdaOffset;
    private float fieldOfViewDegrees = 60.f;
    private float tangentOfFieldOfView;
    /**
     * Pan and tilt in degrees, accumulated across navigate calls and then clamped to the current
     * orientation's limits.
     */
    private float pan = 0.f;
    private float tilt = 0.f;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * These stay 1 until setViewportSize runs, so the navigate call in the constructor uses
     * neutral scales.
     */
    private float viewportWidthScale = 1.f;
    private float viewportHeightScale = 1.f;
    private float cameraHeightScale = 1.f;
    private float cameraWidthScale = 1.f;
    private float lensScale = 1.f;
    /**
     * Zoom-driven blend in [0, 1] that controls lens profile, wall pan limits and the switch to
     * automatic tilt.
     */
    private float effectLevel = 0.f;
    private Float3 lensProfile = new Float3();
    /**
     * Sent as the size uniform; taken as twice the optical centre in each axis.
     */
    private Float2 cameraNativeResolution;
    private Float3 rotationData = new Float3();
    /**
     * Scale factor from the previous navigate call, used by isZoomingOut to detect the zoom
     * direction.
     */
    private float previousScaleFactor = 0.f;
    /**
     * When true, tilt follows zoom instead of accumulated moveZ input; it can never be true for
     * WALL mounts.
     */
    private boolean automaticTilt;

    private ShaderLoader shaderLoader;

    public DewarpVideoGLRenderer(Context context, DewarpInfo dewarpInfo) {
        // dewarpInfo must be stored first, because setAutomaticTilt and navigate read it.
        setDewarpInfo(dewarpInfo);
        shaderLoader = new ShaderLoader();
        setAutomaticTilt(true);
        // Roughly π radians for WALL mounts and roughly π/2 for every other orientation.
        lambdaOffset = dewarpInfo.getTiltOrientation() == DewarpInfo.TiltOrientation.WALL ? 3.1415925f :
            1.5707963f;
        // For example, an optical centre of (960, 540) gives a native size of 1920 x 1080.
        cameraNativeResolution = new Float2((float) (dewarpInfo.getLensParameters().getOpticalCenterX() * 2),
            (float) dewarpInfo.getLensParameters().getOpticalCenterY() * 2);
        // Seeds field of view, effect level, lens profile and rotation at zero zoom with no
        // movement.
        navigate(0, 0, 0, 0, 0);
        // Prepare buffers for vertex positions and texture coordinates
        triangleVertices = ByteBuffer.allocateDirect(VERTICES_POSITIONS.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) triangleVertices.put(VERTICES_POSITIONS)).position(0);
        // glVertexAttribPointer needs direct, native-order buffers; resetting the position to 0
        // after put makes GL read from the first float.
        texCoordVertices = ByteBuffer.allocateDirect(VERTICES_TEXCOORDS.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) texCoordVertices.put(VERTICES_TEXCOORDS)).position(0);
        // Sources are only read here; they are compiled later in createSurfaceTexture, where a GL
        // context is current.
        vertexShader = shaderLoader.getShaderFile(context, "dewarp_shader.vert");
        fragmentShader = shaderLoader.getShaderFile(context, "dewarp_shader.frag");
    }

    @Override
    public void onDrawFrame(Boolean updateSurface) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Latch the latest frame
        if (updateSurface) {
            // Latches the newest camera frame into the external texture. When false, the previous
            // frame is drawn again with fresh uniforms, as after a navigation.
            mSurface.updateTexImage();
        }

        // Attribute pointers are bound on every frame from client-side buffers, so no vertex
        // buffer object is involved.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0,
            triangleVertices);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
            texCoordVertices);

        // Width and height uniforms are the viewport aspect scale divided by the camera aspect
        // scale.
        GLES20.glUniform1f(widthLocation, viewportWidthScale / cameraWidthScale);
        GLES20.glUniform1f(heightLocation, viewportHeightScale / cameraHeightScale);
        GLES20.glUniform1f(lambdaOffsetLocation, lambdaOffset);
        GLES20.glUniform3f(rotateDataLocation, rotationData.x, rotationData.y, rotationData.z);
        GLES20.glUniform3f(lensProfileLocation, lensProfile.x, lensProfile.y, lensProfile.z);
        GLES20.glUniform2f(imageCenterLocation,
            (float) dewarpInfo.getLensParameters().getOpticalCenterX(),
            (float) dewarpInfo.getLensParameters().getOpticalCenterY());
        GLES20.glUniform2f(sizeLocation, cameraNativeResolution.x, cameraNativeResolution.y);
        GLES20.glUniform1f(tangentOfFieldOfViewLocation, tangentOfFieldOfView);
        // Draws the six vertices with the texture coordinates given above.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, TRIANGLE_VERTICES_DATA_COUNT);
    }

    @Override
    public SurfaceTexture createSurfaceTexture(SurfaceTexture.OnFrameAvailableListener listener,
                                               int width, int height) {
        // When creation yields 0, this returns null before any location lookup or texture setup.
        program = shaderLoader.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            return null;
        }
        GLES20.glUseProgram(program);
        OpenGLErrorValidator.checkGLError("glUseProgram");
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        // Sets the viewport and aspect scales before the first draw, using the initial surface
        // size.
        setViewportSize(width, height);
        // Build graphic program
        positionLocation = getAttributeLocation(program, A_POSITION);
        texCoordLocation = getAttributeLocation(program, A_TEXCOORD);
        imageCenterLocation = getUniformLocation(program, U_IMAGE_CENTER);
        heightLocation = getUniformLocation(program, U_HEIGHT);
        lambdaOffsetLocation = getUniformLocation(program, U_LAMBDA_OFFSET);
        lensProfileLocation = getUniformLocation(program, U_LENS_PROFILE);
        rotateDataLocation = getUniformLocation(program, U_ROTATE_DATA);
        sizeLocation = getUniformLocation(program, U_SIZE);
        tangentOfFieldOfViewLocation = getUniformLocation(program, U_TANGENT_OF_FIELD_OF_VIEW);
        widthLocation = getUniformLocation(program, U_WIDTH);
        // One texture name is generated and handed to the SurfaceTexture, which streams camera
        // frames into it.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR);
        mSurface = new SurfaceTexture(textureID);
        // The listener is told of each new frame; onDrawFrame must then be called with true to
        // latch it on this GL thread.
        mSurface.setOnFrameAvailableListener(listener);
        return mSurface;
    }

    @Override
    public void navigate(float moveX, float moveZ, float moveY, float scaleFactor,
                         float overviewScaleFactor) {
        // Order matters: lens profile reads the new field of view and effect level, pan and tilt
        // read the effect level, and rotation reads the new pan and tilt.
        calculateFieldOfView(scaleFactor);
        calculateEffectLevel(scaleFactor);
        calculateLensProfile();
        calculatePan(moveX, moveY, scaleFactor, overviewScaleFactor);
        calculateTilt(moveZ, scaleFactor, overviewScaleFactor);
        calculateRotationData();
        // Stored last so that isZoomingOut, called during calculateTilt, compares with the
        // previous call rather than the current one.
        previousScaleFactor = scaleFactor;
    }

    @Override
    public void setViewportSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewportWidth = width;
        viewportHeight = height;
        // The lens profile depends on these scales but is only recomputed on the next navigate
        // call.
        calculateCameraAspectScale();
        calculateViewportAspectScale();
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(program);
        // Reset so that a released program is not mistaken for a live one.
        program = 0;
    }

    public void setDewarpInfo(DewarpInfo dewarpInfo) {
        this.dewarpInfo = dewarpInfo;
    }

    /**
     * Checks the GL error state first, then converts a -1 location into an OpenGLException.
     */
    private int getUniformLocation(int program, String uniformQualifier) {
        int result = GLES20.glGetUniformLocation(program, uniformQualifier);
        OpenGLErrorValidator.checkGLError("glGetUniformLocation " + uniformQualifier);
        if (result == -1) {
            throw new OpenGLException("Could not get uniform location for " + uniformQualifier);
        }
        return result;
    }

    private int getAttributeLocation(int program, String attributeQualifier) {
        int result = GLES20.glGetAttribLocation(program, attributeQualifier);
        OpenGLErrorValidator.checkGLError("glGetAttribLocation " + attributeQualifier);
        if (result == -1) {
            throw new OpenGLException("Could not get attribute location for " + attributeQualifier);
        }
        return result;
    }

    private void calculateLensProfile() {
        // Arctangent of the tangent of the field of view, scaled by the optical centre's x/y ratio
        // and divided by the product of viewport scales and lensScale.
        double d = (Math.atan(Math.tan(Math.toRadians(fieldOfViewDegrees)) * (dewarpInfo
            .getLensParameters().getOpticalCenterX() / dewarpInfo.getLensParameters()
            .getOpticalCenterY()) / ((viewportWidthScale * viewportHeightScale) * lensScale)));
        d = 0.31415924f / (float) d;
        // Each component blends an optical-centre term weighted by 1 - effectLevel with a radial
        // distortion term weighted by effectLevel; at effectLevel 0 only the centre term counts,
        // at 1 only the distortion term.
        lensProfile.x = (float) (((dewarpInfo.getLensParameters().getOpticalCenterX() * d *
            (1 - effectLevel)) + (dewarpInfo.getLensParameters().getRadialDistortionX() *
            effectLevel)));
        lensProfile.y = (float) (((dewarpInfo.getLensParameters().getOpticalCenterY() * d *
            (1 - effectLevel)) + (dewarpInfo.getLensParameters().getRadialDistortionY() *
            effectLevel)));
        lensProfile.z = (float) (((dewarpInfo.getLensParameters().getOpticalCenterY() * d *
            (1 - effectLevel)) + (dewarpInfo.getLensParameters().getRadialDistortionZ() *
            effectLevel)));
    }

    private void calculateCameraAspectScale() {
        // Uses the optical centre, not the native resolution; doubling both axes leaves their
        // ratio unchanged.
        Float2 scale = StreamingMathUtils.calculateAspectRatio(dewarpInfo.getLensParameters()
            .getOpticalCenterX(), dewarpInfo.getLensParameters().getOpticalCenterY());
        cameraWidthScale = scale.x;
        cameraHeightScale = scale.y;
    }

    private void calculateViewportAspectScale() {
        Float2 scale = StreamingMathUtils.calculateAspectRatio(viewportWidth, viewportHeight);
        viewportWidthScale = scale.x;
        viewportHeightScale = scale.y;
        // lensScale is a ratio of the viewport sides chosen by which aspect scale is larger; for
        // example, a 1080 x 1920 viewport taking the else branch gives 0.5625.
        if (scale.x > scale.y) {
            lensScale = (float) viewportHeight / viewportWidth;
        } else {
            lensScale = (float) viewportWidth / viewportHeight;
        }
    }

    /**
     * Reads the current orientation each time, so WALL always yields false whatever is passed.
     */
    private void setAutomaticTilt(boolean enable) {
        //Automatic tilting is only supported for Ceiling and Desk dewarped views.
        automaticTilt = (dewarpInfo.getTiltOrientation() != DewarpInfo.TiltOrientation.WALL
            && enable);
    }

    private void calculateEffectLevel(float zoomAmount) {
        // For example, a zoom of 0.1 gives 0.5, and any zoom of 0.2 or more gives 1.
        effectLevel = MathUtils.clamp(5 * zoomAmount, 0.f, 1.f);
    }

    private void calculatePan(float moveX, float moveY, float scaleFactor,
                              float overviewScaleFactor) {
        float minPan;
        float maxPan;
        DewarpInfo.TiltOrientation tiltOrientation = dewarpInfo.getTiltOrientation();
        // WALL limits grow with effectLevel, so at effectLevel 0 both are 0 and pan is forced to
        // 0; other orientations allow ±180 degrees.
        switch (tiltOrientation) {
            case WALL:
                minPan = -90 * effectLevel;
                maxPan = 90.f * effectLevel;
                break;
            default:
                minPan = -180.f;
                maxPan = 180.f;
                break;
        }
        if (tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            //Invert the input direction for desk mounts
            moveX = -moveX;
        }
        // Below the overview scale on non-wall mounts, moveY is added directly; otherwise moveX,
        // scaled by the velocity factor, is normalized from [-1, 1] onto the pan limits and
        // negated.
        float userInputX =
            scaleFactor < overviewScaleFactor && tiltOrientation != DewarpInfo.TiltOrientation.WALL
                ? moveY : -StreamingMathUtils.normalize(moveX * USER_INPUT_VELOCITY_FACTOR, -1.f,
                1.f, minPan, maxPan);

        // CEILING and DESK wrap pan into 360 degrees before clamping; WALL is only clamped to its
        // limits.
        pan += userInputX;
        //The 360 degrees panning is only enabled for ceiling and desk mounts
        pan = MathUtils.clamp((tiltOrientation == DewarpInfo.TiltOrientation.CEILING || tiltOrientation == DewarpInfo.TiltOrientation.DESK) ?
            StreamingMathUtils.wrap360Degrees(pan) : pan, minPan, maxPan);
    }

    private void calculateTilt(float moveZ, float scaleFactor, float overviewScaleFactor) {
        float minTilt, maxTilt;
        DewarpInfo.TiltOrientation tiltOrientation = dewarpInfo.getTiltOrientation();
        switch (tiltOrientation) {
            case WALL:
            case CEILING:
            case DESK:
                minTilt = -90.f;
                maxTilt = 90.f;
                break;
            default:
                minTilt = -180.f;
                maxTilt = 180.f;
                break;
        }
        // An effectLevel below 0.2, meaning zoom below 0.04, turns automatic tilt back on;
        // otherwise any nonzero moveZ switches to manual tilt.
        if (effectLevel < 0.20f) {
            //Switch to "auto tilt mode" in the overview mode
            setAutomaticTilt(true);
        } else if (moveZ != 0.f) {
            //Switch to the "manual tilt mode" when moveZ is used.
            setAutomaticTilt(false);
        }

        if (tiltOrientation == DewarpInfo.TiltOrientation.DESK) {
            //Invert the input direction for desk mounts
            moveZ = -moveZ;
        }

        //Map the user input to the corresponding angle
        float userInputZ = StreamingMathUtils.normalize(moveZ * USER_INPUT_VELOCITY_FACTOR, -1, 1,
            minTilt, maxTilt);
        float userInputZFactor;

        // The chosen factor scales the tilt limits: 0 pins tilt to 0, and 1 keeps the full ±90
        // range.
        if (isInOverviewRange(scaleFactor, overviewScaleFactor)) {
            //When in the overview the tilt shall always be 0 degrees
            userInputZFactor = 0;
        } else if (automaticTilt || tiltOrientation == DewarpInfo.TiltOrientation.WALL) {
            //Normalize the factor to 0-1 range based on the overview and max level.
            //This flow is for both automatic tilting (Ceiling & desk) and always the case for wall mount.
            float maxLevel = (overviewScaleFactor < 0.01) ? 0.5f : 1.f;
            float clampedScaleFactor = MathUtils.clamp(scaleFactor, overviewScaleFactor, maxLevel);
            userInputZFactor =
                StreamingMathUtils.normalize(clampedScaleFactor, overviewScaleFactor, maxLevel, 0.f,
                    1.f);
        } else {
            //For manual tilting the effect factor is only peeled in as the tilt angle range
            //get decreased.
            if (!isZoomingOut(scaleFactor) || !isCloseToOverviewScaleFactor(scaleFactor,
                overviewScaleFactor)) {
                //do not affect the tilt effect while in zoom mode and not close
                //to the overview level.
                userInputZFactor = 1.f;
            } else {
                // Zooming out within 0.1 above the overview scale, the distance to overview over
                // [0, 0.1] sets the factor, shrinking the range as overview nears.
                userInputZFactor = StreamingMathUtils.normalize(scaleFactor - overviewScaleFactor,
                    0.f, 0.1f, 0.f, 1.f);
            }
        }
        // For example, a factor of 0.5 narrows the limits to ±45 degrees.
        float mappedMinTilt = minTilt * userInputZFactor;
        float mappedMaxTilt = maxTilt * userInputZFactor;
        //Clamp to current possible range, the user input is limited to the range specified by the
        //mapped min & max when the value has not been provided by the auto tilt.
        float userInputZAdap = MathUtils.clamp(automaticTilt ? mappedMaxTilt : tilt + userInputZ,
            mappedMinTilt, mappedMaxTilt);

        //Clamp the tilt to specific boundaries if the orientation is not on the wall
        tilt = tiltOrientation == DewarpInfo.TiltOrientation.CEILING ||
            tiltOrientation == DewarpInfo.TiltOrientation.DESK ? Math.max(0, userInputZAdap) :
            userInputZAdap;
    }

    private void calculateFieldOfView(float scaleFactor) {
        float fieldOfView = MAX_FOV;
        switch (dewarpInfo.getTiltOrientation()) {
            case WALL:
                // WALL subtracts the arctangent of the scale in degrees; for example, scale 1
                // gives 60 - 45 = 15.
                fieldOfView = (float) (MAX_FOV - Math.toDegrees((Math.atan(scaleFactor))));
                break;
            default:
                // Other orientations scale linearly; for example, scale 0.5 gives 30, and scale
                // 0.9 gives 6, which the clamp raises to 10.
                fieldOfView *= (1 - scaleFactor);
                break;
        }
        fieldOfViewDegrees = MathUtils.clamp(fieldOfView, MIN_FOV, MAX_FOV);
        tangentOfFieldOfView = (float) Math.tan(StreamingMathUtils.toRadians(fieldOfViewDegrees));
    }

    private void calculateRotationData() {
        // Angles are converted to radians; CEILING and DESK add 90 degrees to pan and differ in
        // the sign of tilt; any other orientation leaves rotationData unchanged.
        switch (dewarpInfo.getTiltOrientation()) {
            case WALL:
                rotationData.x = (StreamingMathUtils.toRadians(-tilt));
                rotationData.y = (StreamingMathUtils.toRadians(pan));
                rotationData.z = 0;
                break;
            case CEILING:
                rotationData.x = (StreamingMathUtils.toRadians(0));
                rotationData.y = (StreamingMathUtils.toRadians(-tilt));
                rotationData.z = (StreamingMathUtils.toRadians(pan + 90.f));
                break;
            case DESK:
                rotationData.x = (0.f);
                rotationData.y = (StreamingMathUtils.toRadians(tilt));
                rotationData.z = (StreamingMathUtils.toRadians(pan + 90.f));
                break;
        }
    }

    private boolean isZoomingOut(float scaleFactor) {
        // A negative difference from the last navigate call means zooming out; an equal scale
        // counts as not zooming out.
        return scaleFactor - previousScaleFactor < 0;
    }

    /**
     * Utility function to check if the current zoom level is close to overview zoom level.
     *
     * @param scaleFactor         - Current zoom level or scale factor.
     * @param overviewScaleFactor - overview level or scale factor
     * @return true If the scaleFactor is above the overview scale factor by less than 0.1f.
     */
    private boolean isCloseToOverviewScaleFactor(float scaleFactor, float overviewScaleFactor) {
        return scaleFactor - overviewScaleFactor < 0.1f && scaleFactor - overviewScaleFactor > 0;
    }

    /**
     * Utility function to check if the zoom gesture has reached the overview zoom level.
     *
     * @param scaleFactor         - Current zoom level or scale factor.
     * @param overviewScaleFactor - overview level or scale factor.
     * @return true If the current zoom level is below overview zoom level.
     */
    private boolean isInOverviewRange(float scaleFactor, float overviewScaleFactor) {
        return scaleFactor < overviewScaleFactor;
    }
}
