package com.dorrorel.talkpic.SampleApplication;

import com.vuforia.State;

/**
 * Interface that must be implemented to render one frame.
 */
public interface SampleAppRendererControl
{

    /**
     * Receives the frame's tracking state and its projection matrix.
     */
    public void renderFrame(State state, float[] projectionMatrix);
}
