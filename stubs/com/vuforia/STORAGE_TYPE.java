/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

public final class STORAGE_TYPE {

    public static final int STORAGE_ABSOLUTE = 2;
}
