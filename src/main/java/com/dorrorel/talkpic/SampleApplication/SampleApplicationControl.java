/*
 * Callbacks the session uses to reach the AR activity: tracker set-up and tear-down, the init
 * result, every frame's State, and resume and start notices.
 */
package com.dorrorel.talkpic.SampleApplication;

import com.vuforia.State;

import org.json.JSONException;

/**
 * Callbacks through which SampleApplicationSession drives the AR activity.
 */
public interface SampleApplicationControl {

    /**
     * A false from init, load, unload or deinit becomes a SampleApplicationException in the
     * session; start and stop results are ignored.
     */
    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    /** Called on the UI thread once initialisation ended; e is null on success. */
    void onInitARDone(SampleApplicationException e);

    /** Called with the State of every camera frame. */
    void onVuforiaUpdate(State state) throws JSONException;

    void onVuforiaResumed();

    void onVuforiaStarted();
}
