/*
 * Fixed log messages for a skipped screenshot: one for running out of memory, one for any other
 * error.
 */
package com.lanviza.utils;

/**
 * Log messages of the screenshot library.
 */
public final class Strings {

    public static final String BITMAP_OUT_OF_MEMORY = "Not enough memory to create the screenshot bitmap, screenshot skipped";
    public static final String SCREENSHOT_ERROR = "Error while taking a screenshot, screenshot skipped";

    private Strings() {
    }
}
