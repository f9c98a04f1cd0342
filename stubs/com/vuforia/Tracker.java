/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

public abstract class Tracker {

    public boolean start() {
        // This stub always succeeds, whereas Vuforia's start returns false when the tracker fails
        // to start.
        return true;
    }

    public void stop() {
    }
}
