/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

import java.nio.ByteBuffer;

/** A camera image: its pixels in the given PIXEL_FORMAT. */
public class Image {

    private final int format;
    private final int width;
    private final int height;
    private final ByteBuffer pixels;

    public Image(int format, int width, int height, ByteBuffer pixels) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getPixels() {
        return pixels;
    }
}
