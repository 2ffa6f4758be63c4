/*
 * The second phase of a WebView capture, started once every observer script has replied. It posts
 * one visual-state callback for each WebView under the views and counts each one in the capturer's
 * pendingCount. VisualStateListener continues from there.
 */
package com.lanviza.screenshot;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lanviza.Constants;
import com.lanviza.utils.ViewUtils;

import java.util.List;

class VisualStateTask implements WebViewCapturer.CapturerProgram {

    final WebViewCapturer capturer;
    final List views;
    final ViewDrawer callback;

    VisualStateTask(WebViewCapturer capturer, List views, ViewDrawer callback) {
        this.capturer = capturer;
        this.views = views;
        this.callback = callback;
    }

    @Override
    public void execute() {

        // One id is shared by every callback of this run, and VisualStateListener matches
        // completions against it.
        final long requestId = Math.abs(capturer.random.nextLong());

        int screenNum = 0;

        for (final View screen : (List<View>)views) {

            final List<WebView> webViews = ViewUtils.findViewsOfType(screen, WebView.class);

            for (final WebView webView : webViews) {

                capturer.checkWebView(webView);

                screenNum++;

                // One count per posted callback; each matching completion removes one.
                capturer.pendingCount.incrementAndGet();

                if (Build.VERSION.SDK_INT >= 23) {
                    webView.postVisualStateCallback(
                            requestId,
                            new VisualStateListener(VisualStateTask.this, webView, requestId));
                } else {
                    // postVisualStateCallback needs API 23, so on older versions the capture
                    // fails.
                    capturer.resultCallback.fail();
                }
            }
        }

        // screenNum counts WebViews. With none, the views are drawn without an overlay and the
        // capture finishes.
        if (screenNum == 0) {
            // nothing to capture
            Log.v(Constants.TAG, "Took a screenshot with 0 WebViews");
            callback.drawViews(null);
            capturer.resultCallback.finish();
        }

    }
}
