/*
 * Holds a captured bitmap together with its HiddenElements. Only the constructor sets them, there
 * are no setters, and either may be null.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;

import com.lanviza.utils.HiddenElements;

public class CaptureResult {

    private Bitmap bitmap = null;
    private HiddenElements hiddenElements = null;

    public CaptureResult(final Bitmap bitmap, final HiddenElements hiddenElements)
    {
        this.bitmap = bitmap;
        this.hiddenElements = hiddenElements;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public HiddenElements getHiddenElements() {
        return this.hiddenElements;
    }
}
