/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** Holds the one tracker type the app uses, the ObjectTracker. */
public class TrackerManager {

    private static final TrackerManager instance = new TrackerManager();

    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return instance;
    }

    public Tracker initTracker(int type) {
        // Any other type gives null in this stub, though Vuforia has more tracker types.
        if (type != ObjectTracker.getClassType())
            return null;
        if (objectTracker == null)
            objectTracker = new ObjectTracker();
        return objectTracker;
    }

    public Tracker getTracker(int type) {
        return type == ObjectTracker.getClassType() ? objectTracker : null;
    }

    public boolean deinitTracker(int type) {
        if (getTracker(type) == null)
            return false;
        objectTracker = null;
        return true;
    }
}
