/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

public class Trackable {

    private final String name;

    public Trackable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
