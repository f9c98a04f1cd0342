/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

public final class PIXEL_FORMAT {

    public static final int RGB565 = 1;
}
