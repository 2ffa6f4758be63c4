package com.lanviza.utils;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a screenshot was masked: the rectangles (in screenshot pixels) of the secure views that
 * were blacked out, and the size of the screenshot they refer to.
 */
public class HiddenElements {

    private final int width;
    private final int height;
    private final List<Rect> rects;

    public HiddenElements(int width, int height, List<Rect> rects) {
        this.width = width;
        this.height = height;
        this.rects = Collections.unmodifiableList(new ArrayList<>(rects));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public boolean isEmpty() {
        return rects.isEmpty();
    }
}
