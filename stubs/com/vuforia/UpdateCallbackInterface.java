/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** Called by the engine with the State of each camera frame. */
public interface UpdateCallbackInterface {

    void Vuforia_onUpdate(State state);
}
