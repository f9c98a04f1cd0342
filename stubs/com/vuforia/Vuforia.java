/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

import android.app.Activity;

/**
 * The engine's entry point. It refuses every licence key, whatever the key: init() always ends in a
 * licence error. Everything else is a plain holder that lets the app's code run.
 */
public class Vuforia {

    public static final int GL_20 = 1;
    public static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    /** Returns the init progress (0 to 100) or, below 0, an error. */
    public static int init() {
        return INIT_LICENSE_ERROR_INVALID_KEY;
    }

    public static void deinit() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /**
     * This stub drops the callback, so nothing here ever calls Vuforia_onUpdate, which the engine
     * calls once per camera frame.
     */
    public static void registerCallback(UpdateCallbackInterface callback) {
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static boolean setFrameFormat(int format, boolean enabled) {
        return true;
    }
}
