/*
 * Lets a menu hand a numeric command to its owner, which reports whether it handled the command.
 */
package com.dorrorel.talkpic.VideoPlayback.ui.SampleAppMenu;

public interface SampleAppMenuInterface {

    /** Carries out a menu command; true when it was handled. */
    boolean menuProcess(int command);
}
