/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** A trackable seen in a camera frame, with its pose (3x4, row-major) relative to the camera. */
public class TrackableResult {

    private final Trackable trackable;
    private final Matrix34F pose;

    public TrackableResult(Trackable trackable, Matrix34F pose) {
        this.trackable = trackable;
        this.pose = pose;
    }

    public Trackable getTrackable() {
        return trackable;
    }

    public Matrix34F getPose() {
        return pose;
    }
}
