package com.lanviza.screenshot;

import android.graphics.Bitmap;

import com.lanviza.utils.HiddenElements;

import java.util.List;
import java.util.Set;

/**
 * Receives screenshots.
 */
public interface ScreenshotListener {

    /**
     * A bitmap made by an external provider (ExternalScreenshotter), with the time it took.
     */
    void onCaptured(Bitmap bitmap, long elapsedMs);

    /**
     * A screenshot drawn from the views, secure views masked. hiddenElements and secureTraits are
     * null unless requested by the options; all arguments are null when the screenshot failed or
     * was dropped.
     */
    void onResult(Bitmap bitmap, HiddenElements hiddenElements, Set<String> secureTraits, List<Bitmap> opaqueBitmaps);
}
