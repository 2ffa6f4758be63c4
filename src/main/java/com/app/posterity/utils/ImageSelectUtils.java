package com.app.posterity.utils;

import android.app.Activity;

/**
 * Image-picking helper held by the base screens for their subclasses. Nothing calls a member of
 * it; every screen picks images itself, so it only keeps the owner activity.
 */
public class ImageSelectUtils {

    private final Activity activity;

    public ImageSelectUtils(Activity activity) {
        this.activity = activity;
    }
}
