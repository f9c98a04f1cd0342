/*
 * Exception carrying a readable AR set-up or tear-down message, which getString returns unchanged.
 */
package com.dorrorel.talkpic.SampleApplication;

public class SampleApplicationException extends Exception {

    public SampleApplicationException(String message) {
        super(message);
    }

    public String getString() {
        return getMessage();
    }
}
