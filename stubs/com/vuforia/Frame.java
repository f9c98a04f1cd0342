/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

/** One camera frame, in each of the pixel formats the camera gives. */
public class Frame {

    private final Image[] images;

    public Frame(Image... images) {
        this.images = images;
    }

    public int getNumImages() {
        return images.length;
    }

    public Image getImage(int index) {
        return images[index];
    }
}
