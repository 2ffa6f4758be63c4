package com.lanviza.screenshot;

import android.graphics.Canvas;

/**
 * Completion of one asynchronous capture. Only the first finish() or fail() counts.
 */
public interface ResultCallback {

    /**
     * A canvas over a fresh copy of the screenshot drawn so far, for drawing on top of it.
     */
    Canvas getCanvas();

    void finish();

    void fail();
}
