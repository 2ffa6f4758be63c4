package com.lanviza;

/**
 * Constants shared by the screenshot library.
 */
public final class Constants {

    /**
     * Log tag of every message the library writes.
     */
    public static final String TAG = "LanviZa";

    private Constants() {
    }
}
