package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.lanviza.utils.ViewUtils;

import java.util.List;

/**
 * Draws the root views into the screenshot canvas, each at its offset on screen, back to front.
 * After each root the secure views in it (id name in SecureViewIds) are painted over in black,
 * so neither they nor anything drawn into their area shows. Depending on the options,
 * GLSurfaceView, WebView and TextureView content is drawn as well (see ScreenshotOptions).
 */
public class ViewDrawer implements CanvasDrawer {

    private final Canvas canvas;
    private final List<View> views;
    private final List<Bitmap> opaqueBitmaps;
    private final SecureViewIds secureViewIds;
    private final ScreenshotOptions options;
    private final Paint maskPaint = new Paint();

    public ViewDrawer(Canvas canvas, List<View> views, List<Bitmap> opaqueBitmaps, SecureViewIds secureViewIds, ScreenshotOptions options) {
        this.canvas = canvas;
        this.views = views;
        this.opaqueBitmaps = opaqueBitmaps;
        this.secureViewIds = secureViewIds;
        this.options = options == null ? new ScreenshotOptions() : options;
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the views into the screenshot canvas. With a webDrawer (the WebView masking step) the
     * drawing is handed to it, together with this drawer to redraw the views.
     */
    public void drawViews(CanvasDrawer webDrawer) {
        if (webDrawer == null) {
            draw(canvas, null);
        } else {
            webDrawer.draw(canvas, this);
        }
    }

    /**
     * Draws all views into target; next is ignored.
     */
    @Override
    public void draw(Canvas target, CanvasDrawer next) {
        if (target == null) {
            return;
        }
        for (View root : views) {
            Rect rootRect = ViewUtils.getScreenRect(root);

            int saveCount = target.save();
            target.translate(rootRect.left, rootRect.top);
            root.draw(target);
            target.restoreToCount(saveCount);

            if (options.optionA) {
                drawGlSurfaces(target, root);
            }
            if (options.optionB) {
                drawWebViews(target, root);
            }
            if (options.optionC) {
                drawTextureViews(target, root);
            }

            for (View secure : ViewUtils.findSecureViews(root, secureViewIds)) {
                target.drawRect(ViewUtils.getScreenRect(secure), maskPaint);
            }
        }
    }

    private void drawGlSurfaces(Canvas target, View root) {
        for (GLSurfaceView surface : ViewUtils.findViewsOfType(root, GLSurfaceView.class)) {
            if (surface instanceof GLScreenshotView || !surface.isShown()) {
                continue;
            }
            Rect rect = ViewUtils.getScreenRect(surface);
            GLScreenshotView glView = new GLScreenshotView(surface.getContext(), surface);
            int saveCount = target.save();
            target.clipRect(rect);
            target.translate(rect.left, rect.top);
            glView.onDraw(target);
            target.restoreToCount(saveCount);
        }
    }

    private void drawWebViews(Canvas target, View root) {
        for (WebView webView : ViewUtils.findViewsOfType(root, WebView.class)) {
            if (!webView.isShown()) {
                continue;
            }
            Rect rect = ViewUtils.getScreenRect(webView);
            WebViewOverlay overlay = new WebViewOverlay(webView.getContext());
            overlay.setWebView(webView);
            int saveCount = target.save();
            target.clipRect(rect);
            // onDraw draws the page in content coordinates, so the scroll is taken off.
            target.translate(rect.left - webView.getScrollX(), rect.top - webView.getScrollY());
            overlay.onDraw(target);
            target.restoreToCount(saveCount);
        }
    }

    private void drawTextureViews(Canvas target, View root) {
        for (TextureView textureView : ViewUtils.findViewsOfType(root, TextureView.class)) {
            if (!textureView.isShown() || !textureView.isAvailable()) {
                continue;
            }
            Bitmap frame = textureView.getBitmap();
            if (frame == null) {
                continue;
            }
            Rect rect = ViewUtils.getScreenRect(textureView);
            target.drawBitmap(frame, null, rect, null);
            if (options.optionD && opaqueBitmaps != null) {
                opaqueBitmaps.add(frame);
            } else {
                frame.recycle();
            }
        }
    }
}
