/*
 * Renders the AR frame on the GL thread and links each recognised target to its video. Other
 * threads ask for work through prepare and requestLoad, which only set flags. onDrawFrame carries
 * them out in order: it makes external textures and hands them to the helpers, starts pending
 * loads, pulls the newest video frames, then draws between the engine renderer's begin and end.
 * renderFrame maps each tracked target to a slot by name, starts or draws its video, pauses the
 * videos of lost targets and publishes isPlaying. Target indices must stay below SLOTS.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.dorrorel.talkpic.SampleApplication.SampleAppRendererControl;
import com.dorrorel.talkpic.SampleApplication.SampleApplicationSession;
import com.vuforia.ImageTarget;
import com.vuforia.State;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.Vec3F;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the AR scene: each frame it carries out the video load requests, takes the engine's State
 * and plays each tracked target's video on the target. Slot i holds target i of the data set
 * (VideoPlayback.mVideoId[i]) and its VideoPlayerHelper.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer, SampleAppRendererControl {

    /**
     * Every per-target array has this length. Prepare, the frame update and renderFrame visit only
     * the first VideoPlayback.NUM_TARGETS slots, while pending loads are scanned across all of
     * them.
     */
    private static final int SLOTS = 100;

    /**
     * Transforms each quad corner by the combined matrix and passes its texture coordinate on.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 vertexPosition;\n"
            + "attribute vec2 vertexTexCoord;\n"
            + "varying vec2 texCoord;\n"
            + "uniform mat4 modelViewProjectionMatrix;\n"
            + "void main() {\n"
            + "  gl_Position = modelViewProjectionMatrix * vertexPosition;\n"
            + "  texCoord = vertexTexCoord;\n"
            + "}\n";

    /**
     * Samples an external OES texture, the kind SurfaceTexture fills with video frames, which is
     * why the extension line is needed.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 texCoord;\n"
            + "uniform samplerExternalOES texSamplerOES;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(texSamplerOES, texCoord);\n"
            + "}\n";

    private final VideoPlayback mActivity;
    private final SampleApplicationSession vuforiaAppSession;
    private boolean mIsActive = false;
    private float[] mProjectionMatrix = new float[16];

    private final VideoPlayerHelper[] mVideoPlayerHelper = new VideoPlayerHelper[SLOTS];
    /**
     * Pending load requests are written by requestLoad on any thread and consumed in onDrawFrame;
     * both hold this object's lock, so a request is never read half-written.
     */
    private final String[] mMovieName = new String[SLOTS];
    private final int[] mSeekPosition = new int[SLOTS];
    private final boolean[] mShouldPlayImmediately = new boolean[SLOTS];
    private final boolean[] mLoadRequested = new boolean[SLOTS];
    /**
     * volatile so that a prepare call from another thread is seen by the GL thread without taking
     * the lock.
     */
    private volatile boolean mPrepareRequested = false;

    /**
     * Each target's size from its ImageTarget, refreshed every frame the target is tracked;
     * drawVideo scales the quad by half of it.
     */
    public Vec3F[] targetPositiveDimensions = new Vec3F[SLOTS];
    /**
     * A value of -1 marks a slot that needs a texture. onDrawFrame makes a texture only for such
     * slots, and drawVideo runs only when the value is not -1.
     */
    public int[] videoPlaybackTextureID = new int[SLOTS];

    /** True exactly while a target's video plays; VideoPlayback scans for codes only while false. */
    public volatile boolean isPlaying = false;

    private int mShaderProgram;
    private int mVertexHandle;
    private int mTexCoordHandle;
    private int mMvpMatrixHandle;
    private int mTexSamplerHandle;
    /**
     * A square from -1 to 1 in x and y; scaling it by half the target size turns it into the
     * target's rectangle.
     */
    private final FloatBuffer mQuadVertices = floatBuffer(new float[]{-1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0});
    /**
     * Texture v runs from 1 at the bottom corners to 0 at the top, which flips the image rows onto
     * the quad.
     */
    private final FloatBuffer mQuadTexCoords = floatBuffer(new float[]{0, 1, 1, 1, 1, 0, 0, 0});
    /**
     * Two triangles, 0-1-2 and 2-3-0, cover the quad; 12 bytes hold the six shorts.
     */
    private final ShortBuffer mQuadIndices = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder())
            .asShortBuffer().put(new short[]{0, 1, 2, 2, 3, 0});

    public VideoPlaybackRenderer(VideoPlayback activity, SampleApplicationSession session) {
        mActivity = activity;
        vuforiaAppSession = session;
        for (int i = 0; i < SLOTS; i++)
            targetPositiveDimensions[i] = new Vec3F();
        // put left the position at 6; rewinding it to 0 makes glDrawElements read all six indices.
        mQuadIndices.position(0);
    }

    private static FloatBuffer floatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public void setVideoPlayerHelper(int target, VideoPlayerHelper helper) {
        mVideoPlayerHelper[target] = helper;
    }

    /** Asks for the movie to be loaded on the next frame; a null name loads nothing. */
    public synchronized void requestLoad(Context context, int target, String movieName, int seekPosition,
                                         boolean playImmediately) {
        // A second request for the same slot before the next frame overwrites the first.
        mMovieName[target] = movieName;
        mSeekPosition[target] = seekPosition;
        mShouldPlayImmediately[target] = playImmediately;
        mLoadRequested[target] = true;
    }

    /** Asks for the data set's targets to get their video textures on the next frame. */
    public void prepare() {
        mPrepareRequested = true;
    }

    public void updateRenderingPrimitives() {
        mProjectionMatrix = vuforiaAppSession.getProjectionMatrix();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs whenever a GL context is created, so the program and its handles are rebuilt for
        // each new context.
        mShaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mShaderProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mShaderProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mShaderProgram);
        mVertexHandle = GLES20.glGetAttribLocation(mShaderProgram, "vertexPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mShaderProgram, "vertexTexCoord");
        mMvpMatrixHandle = GLES20.glGetUniformLocation(mShaderProgram, "modelViewProjectionMatrix");
        mTexSamplerHandle = GLES20.glGetUniformLocation(mShaderProgram, "texSamplerOES");
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The session's screen size is refreshed first so that the projection matrix built next
        // uses the new aspect.
        vuforiaAppSession.onConfigurationChanged();
        updateRenderingPrimitives();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until setActive(true) nothing is drawn, not even a clear.
        if (!mIsActive)
            return;

        // Textures are made before loads run. load attaches a surface only if one already exists,
        // so a load in the same frame finds its SurfaceTexture and sends the video there.
        if (mPrepareRequested) {
            mPrepareRequested = false;
            for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++) {
                if (videoPlaybackTextureID[i] == -1) {
                    int[] texture = new int[1];
                    GLES20.glGenTextures(1, texture, 0);
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
                    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    videoPlaybackTextureID[i] = texture[0];
                    mVideoPlayerHelper[i].setupSurfaceTexture(texture[0]);
                }
            }
        }

        synchronized (this) {
            for (int i = 0; i < SLOTS; i++) {
                // A request for a slot with no helper yet stays pending until setVideoPlayerHelper
                // fills the slot. A null movie name clears the request without loading anything.
                if (mLoadRequested[i] && mVideoPlayerHelper[i] != null) {
                    mLoadRequested[i] = false;
                    if (mMovieName[i] != null)
                        mVideoPlayerHelper[i].load(mMovieName[i], mShouldPlayImmediately[i], mSeekPosition[i]);
                }
            }
        }

        // Each playing video's newest frame is taken into its texture before the scene is drawn.
        for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++)
            mVideoPlayerHelper[i].updateVideoData();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The State used for drawing comes from begin, and all drawing must happen before end.
        State state = com.vuforia.Renderer.getInstance().begin();
        renderFrame(state, mProjectionMatrix);
        com.vuforia.Renderer.getInstance().end();
    }

    /**
     * Plays the video of every tracked target (full screen when the activity asks for it) and
     * draws it on the target; pauses the videos of targets that are not tracked.
     */
    @Override
    public void renderFrame(State state, float[] projectionMatrix) {
        // Slots start each frame as untracked; a result whose name is not in
        // VideoPlayback.mVideoId is skipped.
        boolean[] tracked = new boolean[VideoPlayback.NUM_TARGETS];

        for (int r = 0; r < state.getNumTrackableResults(); r++) {
            TrackableResult result = state.getTrackableResult(r);
            Trackable trackable = result.getTrackable();
            int slot = slotOf(trackable.getName());
            if (slot < 0)
                continue;
            tracked[slot] = true;
            if (trackable instanceof ImageTarget)
                targetPositiveDimensions[slot].setData(((ImageTarget) trackable).getSize().getData());

            VideoPlayerHelper helper = mVideoPlayerHelper[slot];
            // A prepared video that is not playing is started, full screen when
            // mPlayFullscreenVideo is set. play marks it PLAYING, so this happens once rather than
            // every frame.
            if (helper.isPlayableOnTexture() && helper.getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING)
                helper.play(mActivity.mPlayFullscreenVideo, VideoPlayerHelper.CURRENT_POSITION);

            if (videoPlaybackTextureID[slot] != -1 && helper.isPlayableOnTexture())
                drawVideo(slot, result.getPose().getData(), projectionMatrix);
        }

        // Untracked slots are paused, and pause does nothing unless the slot is PLAYING. isPlaying
        // is true if any slot ends the frame PLAYING: with slot 1 tracked and playing and slot 0
        // lost, slot 0 is paused and isPlaying is true.
        boolean playing = false;
        for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++) {
            if (!tracked[i])
                mVideoPlayerHelper[i].pause();
            if (mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING)
                playing = true;
        }
        isPlaying = playing;
    }

    private int slotOf(String targetName) {
        for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++) {
            if (targetName.equals(VideoPlayback.mVideoId[i]))
                return i;
        }
        return -1;
    }

    /** Draws the video texture on the target, a quad of the target's size at its pose. */
    private void drawVideo(int slot, float[] pose, float[] projectionMatrix) {
        // The 12 pose values are read as three rows of four and written column by column, as
        // OpenGL expects. pose[3], pose[7] and pose[11] form the translation column, and 0, 0, 0,
        // 1 is the bottom row.
        float[] modelView = {pose[0], pose[4], pose[8], 0, pose[1], pose[5], pose[9], 0,
                pose[2], pose[6], pose[10], 0, pose[3], pose[7], pose[11], 1};
        float[] size = targetPositiveDimensions[slot].getData();
        // For example, a target 200 wide and 150 high scales the quad to x from -100 to 100 and y
        // from -75 to 75, centred on the target.
        Matrix.scaleM(modelView, 0, size[0] / 2, size[1] / 2, 1f);
        float[] modelViewProjection = new float[16];
        // The projection is applied after the model-view, giving clip-space positions for the
        // vertex shader.
        Matrix.multiplyMM(modelViewProjection, 0, projectionMatrix, 0, modelView, 0);

        GLES20.glUseProgram(mShaderProgram);
        GLES20.glVertexAttribPointer(mVertexHandle, 3, GLES20.GL_FLOAT, false, 0, mQuadVertices);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mQuadTexCoords);
        GLES20.glEnableVertexAttribArray(mVertexHandle);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        // The texture is bound to unit 0 and the sampler uniform is set to 0, so the shader reads
        // this slot's video.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlaybackTextureID[slot]);
        GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, modelViewProjection, 0);
        GLES20.glUniform1i(mTexSamplerHandle, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mQuadIndices);
        GLES20.glDisableVertexAttribArray(mVertexHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }
}
