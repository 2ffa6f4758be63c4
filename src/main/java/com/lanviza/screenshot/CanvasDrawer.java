/*
 * Draws onto a canvas and receives a further drawer that it may chain to.
 */
package com.lanviza.screenshot;

import android.graphics.Canvas;

public interface CanvasDrawer {
    void draw(Canvas canvas, CanvasDrawer next);
}
