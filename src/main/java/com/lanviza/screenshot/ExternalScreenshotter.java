/*
 * Hands capture to a supplied runnable and times it. capture records the start time before running
 * the runnable, and onBitmapReady reports the bitmap with the milliseconds elapsed since then. If
 * the runnable throws anything, including an Error, the failure is logged and the same views are
 * captured by the fallback Screenshotter.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;

public class ExternalScreenshotter implements Screenshotter {

    private long lastStartTime = 0;
    private final Runnable runnable;
    private final Screenshotter fallback;
    private final ScreenshotListener callback;

    public ExternalScreenshotter(Runnable runnable, Screenshotter fallback, ScreenshotListener callback) {
        this.runnable = runnable;
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override
    public void capture(View[] allViews) {
        try {
            lastStartTime = System.currentTimeMillis();
            runnable.run();
        } catch (Throwable e) {
            Log.e(Constants.TAG, "Error during taking screenshots by external provider.", e);
            fallback.capture(allViews);
        }
    }

    public void onBitmapReady(Bitmap bitmap) {
        // If no capture has run yet, lastStartTime is still 0, so the reported duration is the
        // whole current epoch time in milliseconds.
        callback.onCaptured(bitmap, System.currentTimeMillis() - lastStartTime);
    }
}
