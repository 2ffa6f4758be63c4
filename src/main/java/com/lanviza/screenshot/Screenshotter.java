package com.lanviza.screenshot;

import android.view.View;

/**
 * Takes a screenshot of the given root views (e.g. the decor views of the app's windows); the
 * result goes to the ScreenshotListener the implementation was built with.
 */
public interface Screenshotter {

    void capture(View[] allViews);
}
