/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/**
 * The engine's frame renderer. The stand-in tracks nothing by itself and draws nothing: begin()
 * gives the State of an empty frame in which no trackable is seen.
 */
public class Renderer {

    private static final Renderer instance = new Renderer();

    public static Renderer getInstance() {
        return instance;
    }

    public State begin() {
        return new State(new Frame());
    }

    public void end() {
    }
}
