/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** A 3x4 matrix, row-major. */
public class Matrix34F {

    private final float[] data;

    public Matrix34F(float[] data) {
        this.data = data;
    }

    public float[] getData() {
        return data;
    }
}
