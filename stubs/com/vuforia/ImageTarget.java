/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

public class ImageTarget extends Trackable {

    private final Vec3F size;

    public ImageTarget(String name, Vec3F size) {
        super(name);
        this.size = size;
    }

    public Vec3F getSize() {
        return size;
    }
}
