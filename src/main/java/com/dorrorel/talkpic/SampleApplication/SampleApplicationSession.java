/*
 * Drives the AR engine for one activity through a fixed order of calls. initAR starts the engine
 * and trackers on a worker thread and reports through onInitARDone; after that, startAR opens the
 * camera. pauseAR and onResume stop and restart the camera, and stopAR tears everything down.
 * mStarted, mCameraRunning and mCamera carry that state between calls, and the stored screen size
 * feeds getProjectionMatrix. Once registered, the engine calls Vuforia_onUpdate every frame and
 * the State is passed on to the control.
 */
package com.dorrorel.talkpic.SampleApplication;

import android.app.Activity;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vuforia.CameraDevice;
import com.vuforia.State;
import com.vuforia.UpdateCallbackInterface;
import com.vuforia.Vuforia;

import org.json.JSONException;

/**
 * Runs the AR engine's life cycle for one activity: initialisation, camera and trackers, pause,
 * resume and stop, and hands each camera frame's State to the activity.
 */
public class SampleApplicationSession implements UpdateCallbackInterface {

    private static final String LOGTAG = "SampleAppSession";

    private final SampleApplicationControl mSessionControl;
    private Activity mActivity;

    /** True from startAR until stopAR: a camera stopped by pauseAR is started again on resume. */
    private boolean mStarted = false;
    /**
     * True only between a successful camera start and stopCamera, so a second stop does nothing.
     */
    private boolean mCameraRunning = false;
    /**
     * Remembered by startAR so that onResume reopens the same camera.
     */
    private int mCamera = CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT;

    /**
     * Zero until initAR or onConfigurationChanged stores the display size.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public SampleApplicationSession(SampleApplicationControl sessionControl) {
        mSessionControl = sessionControl;
    }

    /**
     * Initialises the engine with the licence key off the UI thread, then the trackers and their
     * data, and reports the outcome through onInitARDone on the UI thread.
     */
    public void initAR(Activity activity, int screenOrientation, final String licenceKey) {
        mActivity = activity;
        mActivity.setRequestedOrientation(screenOrientation);
        storeScreenDimensions();

        // The init loop can take many calls, so it runs off the UI thread; its outcome is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SampleApplicationException error = null;

                Vuforia.setInitParameters(mActivity, Vuforia.GL_20, licenceKey);
                int progress;
                // Vuforia.init returns progress from 0 to 100, or a negative error code. The loop
                // stops at 100 or at the first negative value: 0, 40, 100 ends in success, while 0
                // followed by a negative code ends in that error.
                do {
                    progress = Vuforia.init();
                } while (progress >= 0 && progress < 100);

                if (progress < 0) {
                    error = new SampleApplicationException(initErrorMessage(progress));
                } else if (!mSessionControl.doInitTrackers()) {
                    error = new SampleApplicationException("Failed to initialize the trackers.");
                } else {
                    Vuforia.registerCallback(SampleApplicationSession.this);
                    if (!mSessionControl.doLoadTrackersData())
                        error = new SampleApplicationException("Failed to load the trackers' data.");
                }

                // error is reassigned above, so the Runnable for the UI thread captures this final
                // copy.
                final SampleApplicationException result = error;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSessionControl.onInitARDone(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the invalid-key code gets its own text; any other negative code is reported by number.
     */
    private static String initErrorMessage(int code) {
        if (code == Vuforia.INIT_LICENSE_ERROR_INVALID_KEY)
            return "The AR licence key is invalid.";
        return "Failed to initialize the AR engine (error " + code + ").";
    }

    /**
     * Opens and starts the camera, starts the trackers and reports onVuforiaStarted.
     */
    public void startAR(int camera) {
        mCamera = camera;
        CameraDevice cameraDevice = CameraDevice.getInstance();
        // If either camera step fails, the flags stay as they were and neither the trackers nor
        // onVuforiaStarted are started.
        if (!cameraDevice.init(camera) || !cameraDevice.start()) {
            Log.e(LOGTAG, "Unable to open and start the camera.");
            return;
        }
        mCameraRunning = true;
        // mStarted survives pauseAR so that onResume can start the camera again.
        mStarted = true;

        mSessionControl.doStartTrackers();
        mSessionControl.onVuforiaStarted();
    }

    public void pauseAR() throws SampleApplicationException {
        // The camera stops but mStarted is kept, so the next onResume restarts it.
        stopCamera();
        Vuforia.onPause();
    }

    public void stopAR() throws SampleApplicationException {
        stopCamera();
        mStarted = false;

        // Both tracker steps and Vuforia.deinit run even when one of them fails; the failure is
        // thrown only afterwards, so a tracker failure does not leave the engine initialised.
        boolean unloaded = mSessionControl.doUnloadTrackersData();
        boolean deinitialized = mSessionControl.doDeinitTrackers();
        Vuforia.deinit();

        if (!unloaded || !deinitialized)
            throw new SampleApplicationException("Failed to unload the trackers' data or to deinitialize the trackers.");
    }

    private void stopCamera() throws SampleApplicationException {
        // The flag is cleared before the work, so a second call is a no-op even when this one
        // throws.
        if (!mCameraRunning)
            return;
        mCameraRunning = false;

        // Trackers stop before the camera does. The camera is deinitialised even if stop failed,
        // and that failure is thrown last.
        mSessionControl.doStopTrackers();
        boolean stopped = CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
        if (!stopped)
            throw new SampleApplicationException("Failed to stop the camera.");
    }

    public void onResume() {
        // The control is always told it resumed, whether or not the camera was restarted.
        Vuforia.onResume();
        if (mStarted)
            startAR(mCamera);
        mSessionControl.onVuforiaResumed();
    }

    public void onConfigurationChanged() {
        storeScreenDimensions();
    }

    /** The perspective projection for the current screen size. */
    public float[] getProjectionMatrix() {
        float[] projection = new float[16];
        // A zero height, before any size is stored, gives aspect 1; a 1080 by 1920 screen gives
        // 0.5625. perspectiveM then uses a 60 degree vertical field of view with near and far
        // planes at 10 and 5000.
        float aspect = mScreenHeight == 0 ? 1f : (float) mScreenWidth / mScreenHeight;
        Matrix.perspectiveM(projection, 0, 60f, aspect, 10f, 5000f);
        return projection;
    }

    private void storeScreenDimensions() {
        // Before initAR stores the activity there is nothing to measure, so the size stays as it
        // was.
        if (mActivity == null)
            return;
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    @Override
    public void Vuforia_onUpdate(State state) {
        // onVuforiaUpdate may throw JSONException; it is logged here so that it does not leave
        // this engine callback.
        try {
            mSessionControl.onVuforiaUpdate(state);
        } catch (JSONException e) {
            Log.e(LOGTAG, "onVuforiaUpdate", e);
        }
    }
}
