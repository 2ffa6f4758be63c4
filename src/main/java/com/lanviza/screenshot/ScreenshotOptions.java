package com.lanviza.screenshot;

/**
 * Switches of ViewScreenshotter (all off by default). E and F are read by ViewScreenshotter,
 * A to D by ViewDrawer:
 * <ul>
 * <li>optionA: draw the current frame of GLSurfaceViews (through GLScreenshotView).</li>
 * <li>optionB: draw WebView content through WebViewOverlay.</li>
 * <li>optionC: draw the current frame of TextureViews.</li>
 * <li>optionD: hand the TextureView frames drawn for optionC back as opaque bitmaps.</li>
 * <li>optionE: report the id names of the secure views found.</li>
 * <li>optionF: report the rectangles that were masked (HiddenElements).</li>
 * </ul>
 */
public class ScreenshotOptions {

    boolean optionA;
    boolean optionB;
    boolean optionC;
    boolean optionD;
    boolean optionE;
    boolean optionF;

    /**
     * A copy for one capture, so that later setter calls do not change a capture under way.
     */
    public ScreenshotOptions build() {
        ScreenshotOptions copy = new ScreenshotOptions();
        copy.optionA = optionA;
        copy.optionB = optionB;
        copy.optionC = optionC;
        copy.optionD = optionD;
        copy.optionE = optionE;
        copy.optionF = optionF;
        return copy;
    }
}
