/*
 * Receives a WebView's visual-state completion for one VisualStateTask. Every completion rechecks
 * that WebView's state. The completion that brings the shared pendingCount to zero passes the
 * capturer's drawer to the task's ViewDrawer, then checks the WebView again.
 */
package com.lanviza.screenshot;

import android.webkit.WebView;

class VisualStateListener extends WebView.VisualStateCallback {

    final VisualStateTask task;
    final WebView view;
    final long timestamp;

    VisualStateListener(VisualStateTask task, WebView view, long timestamp) {
        super();
        this.task = task;
        this.view = view;
        this.timestamp = timestamp;
    }

    @Override
    public void onComplete(long requestId) {

        task.capturer.checkWebView(view);

        // timestamp holds the request id that the task posted, so only replies to that request are
        // counted.
        if (timestamp == requestId) {
            if (task.capturer.pendingCount.decrementAndGet() == 0) {
                task.callback.drawViews(task.capturer.getDrawer());
                task.capturer.checkWebView(view);
            }
        }
    }
}
