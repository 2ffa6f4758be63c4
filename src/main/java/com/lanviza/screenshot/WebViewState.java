/*
 * A snapshot of a WebView's scroll, zoom, drawing and content properties, taken in the constructor
 * and used to detect whether the page changed between steps. equals compares every captured
 * property, while matches compares only scale and scroll. A separate valid flag starts true and
 * only invalidate changes it.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

public class WebViewState {

    private final float scale;
    private final int scrollX;
    private final int scrollY;
    private final int[] drawableState;
    private final Bitmap drawingCache;
    private final int persistentDrawingCache;
    private final long drawingTime;
    private final long uniqueDrawingId;
    private final int contentHeight;
    private boolean valid = true;

    public WebViewState(WebView webView) {
        // Lets the WebView update its scroll offsets before they are read.
        webView.computeScroll();
        this.scale = webView.getScale();
        this.scrollX = webView.getScrollX();
        this.scrollY = webView.getScrollY();
        this.drawableState = webView.getDrawableState();
        this.drawingCache = webView.getDrawingCache();
        this.persistentDrawingCache = webView.getPersistentDrawingCache();
        this.drawingTime = webView.getDrawingTime();
        // Before API 29 the id is fixed at 0, so it never distinguishes two snapshots there.
        if (Build.VERSION.SDK_INT >= 29) {
            this.uniqueDrawingId = webView.getUniqueDrawingId();
        } else {
            this.uniqueDrawingId = 0;
        }
        this.contentHeight = webView.getContentHeight();
    }

    /**
     * The looser check used by the final step: equal scale, scrollX and scrollY.
     */
    public boolean matches(WebViewState o) {
        return this.scale == o.scale
                && this.scrollX == o.scrollX
                && this.scrollY == o.scrollY;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof WebViewState) {
            WebViewState that = (WebViewState) o;

            // scale is a float compared with ==, so even a tiny zoom change counts as a
            // difference.
            boolean scrollEq = ((this.scale == that.scale)
                    && (this.scrollX == that.scrollX)
                    && (this.scrollY == that.scrollY));

            // The drawableState arrays must match in length and element by element, and the loop
            // stops at the first difference.
            boolean drawableStateEq = this.drawableState.length == that.drawableState.length;

            if (drawableStateEq) {
                for (int i = 0; i < this.drawableState.length && drawableStateEq; i++) {
                    drawableStateEq = drawableStateEq && this.drawableState[i] == that.drawableState[i];
                }
            }

            boolean drawingCacheEq;
            // Two null caches count as equal. Otherwise both must exist, have the same generation
            // id and hold the same pixels according to sameAs.
            if (null == this.drawingCache && null == that.drawingCache) {
                drawingCacheEq = true;
            } else {

                drawingCacheEq
                        = this.drawingCache != null
                        && that.drawingCache != null
                        && this.drawingCache.getGenerationId() == that.drawingCache.getGenerationId()
                        && this.drawingCache.sameAs(that.drawingCache);
            }

            boolean persistentDrawingCacheEq = this.persistentDrawingCache == that.persistentDrawingCache;
            boolean drawingTimeEq = this.drawingTime == that.drawingTime;
            boolean uniqueDrawingIdEq = this.uniqueDrawingId == that.uniqueDrawingId;
            boolean contentHeightEq = this.contentHeight == that.contentHeight;

            return scrollEq
                    && drawableStateEq
                    && persistentDrawingCacheEq
                    && drawingTimeEq
                    && uniqueDrawingIdEq
                    && contentHeightEq
                    && (drawingCacheEq);

        } else {
            return false;
        }
    }

    /**
     * Nothing sets valid back to true, so only a new snapshot starts out valid.
     */
    public void invalidate() {
        valid = false;
    }

}
