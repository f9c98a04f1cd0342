/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** The device camera: it opens, starts, stops and answers which focus modes it takes. */
public class CameraDevice {

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    private static final CameraDevice instance = new CameraDevice();

    private boolean opened;
    private boolean started;

    public static CameraDevice getInstance() {
        return instance;
    }

    public boolean init(int direction) {
        opened = true;
        return true;
    }

    public boolean deinit() {
        opened = false;
        started = false;
        return true;
    }

    public boolean start() {
        started = opened;
        return started;
    }

    public boolean stop() {
        if (!started)
            return false;
        started = false;
        return true;
    }

    /** An open camera takes the normal, triggered and continuous auto focus modes. */
    public boolean setFocusMode(int mode) {
        // Every camera in this stub takes all three modes. On Vuforia the answer depends on the
        // device's camera, and continuous auto focus is not supported everywhere.
        return opened && mode >= FOCUS_MODE.FOCUS_MODE_NORMAL && mode <= FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO;
    }
}
