/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** What the engine knows of one camera frame: the frame and the trackables seen in it. */
public class State {

    private final Frame frame;
    private final TrackableResult[] results;

    public State(Frame frame, TrackableResult... results) {
        this.frame = frame;
        this.results = results;
    }

    public Frame getFrame() {
        return frame;
    }

    public int getNumTrackableResults() {
        return results.length;
    }

    public TrackableResult getTrackableResult(int index) {
        return results[index];
    }
}
