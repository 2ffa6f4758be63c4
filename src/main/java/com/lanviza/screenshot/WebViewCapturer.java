/*
 * Masks page elements that match CSS selectors inside WebViews, and drops the screenshot if a page
 * changes during the process. execute installs a mutation observer in each WebView and stores a
 * WebViewState snapshot. When every install script has replied, a VisualStateTask waits for each
 * WebView's visual state, then hands this class's drawer to the ViewDrawer. The drawer's draw
 * queries each selector's element boxes. After the last reply, the finisher reads each mutation
 * counter, waits DELAY_MS, checks scale and scroll, paints black boxes over a copy of the bitmap
 * and finishes. One pendingCount, reset in execute, counts the scripts or callbacks awaiting a
 * reply in each phase, and any failure calls ResultCallback.fail.
 */
package com.lanviza.screenshot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanviza.Constants;
import com.lanviza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewCapturer {

    /**
     * How long to wait after a zero mutation count before the final scale and scroll check.
     */
    private static final long DELAY_MS = 64;

    private final List<View> views;
    private final ViewDrawer callback;
    /**
     * Source of the request id that VisualStateTask posts.
     */
    final Random random = new Random();
    /**
     * Scripts or callbacks still awaiting a reply in the current phase. The reply that brings it
     * to zero starts the next phase.
     */
    final AtomicInteger pendingCount = new AtomicInteger(0);
    final ResultCallback resultCallback;
    private final CanvasDrawer drawer;
    /**
     * Holds one snapshot per WebView, taken when its observer is installed. Once a snapshot is
     * invalidated it stays invalid, because only execute clears the map.
     */
    private final Map<WebView, WebViewState> webViewStates = new HashMap<>();

    public WebViewCapturer(
            Set<String> selectors,
            List<View> views,
            ViewDrawer callback,
            ResultCallback result) {
        // The drawer and its finisher are built once per capturer, so their one-shot state covers
        // a single capture.
        this.drawer = createDrawer(selectors);
        this.callback = callback;
        this.resultCallback = result;
        this.views = views;
    }


    /**
     * Returns the same drawer instance for the whole capture; VisualStateListener passes it to the
     * ViewDrawer.
     */
    final CanvasDrawer getDrawer() {
        return drawer;
    }


    private CanvasDrawer createDrawer(final Set<String> selectors) {

        final OverlayReceiver receiver = createFinisher(selectors);

        return new CanvasDrawer() {

            // Set by the first draw that has a canvas, so later draws do nothing and the selectors
            // are queried only once.
            private boolean drawn = false;

            // Mask rectangles collected from every selector reply of this capture.
            private final List<RectF> masks = new ArrayList<>();


            // Wraps the selector in a script that returns each matched element's viewport box as
            // [left, top, right, bottom] in CSS pixels.
            private String selectorScript(String ids) {
                // keep the selector inside the quoted JavaScript string literal
                String quoted = String.valueOf(ids)
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r");
                // Backslashes are doubled before quotes are escaped, so the escape added for a
                // quote is not doubled again; for example, a[title='x'] becomes a[title=\'x\'].
                return "(function() {"
                        + "    var elements = document.querySelectorAll('" + quoted + "');"
                        + "    var output = [];"
                        + "    for (var i=0; i<elements.length; i++) {"
                        + "        var box = elements[i].getBoundingClientRect();"
                        + "        var size = [box.left, box.top, box.right, box.bottom];"
                        + "        output.push(size);"
                        + "    }"
                        + "    return output;"
                        + "})();";
            }


            @Override
            public void draw(final Canvas canvas, final CanvasDrawer next) {

                // A repeated call returns at once, even when its canvas is null.
                if (drawn) return;


                // Without a canvas nothing can be drawn, so the capture fails and drawn stays
                // false.
                if (null == canvas) {
                    resultCallback.fail();
                    return;
                }

                drawn = true;

                int screenNum = 0;

                for (final View screen : views) {

                    final List<WebView> webViews = ViewUtils.findViewsOfType(screen, WebView.class);

                    for (final WebView webView : webViews) {

                        // Marks the WebView's snapshot invalid if any tracked property has changed
                        // since its observer was installed.
                        checkWebView(webView);

                        screenNum++;

                        if (selectors.size() > 0) {

                            for (String selector : selectors) {

                                final String js = selectorScript(selector);

                                final ValueCallback vc = new ValueCallback<String>() {

                                    private RectF toRect(double left, double top, double right, double bottom) {
                                        return new RectF(
                                                toPixels(left),
                                                toPixels(top),
                                                toPixels(right),
                                                toPixels(bottom));
                                    }

                                    // Computes value × densityDpi/160 × scale / density. With
                                    // densityDpi 480 and density 3.0 the density terms cancel, so
                                    // a CSS value of 10 at scale 2.0 gives 20.
                                    private float toPixels(double pixels) {
                                        DisplayMetrics dm = screen.getContext().getResources().getDisplayMetrics();
                                        float zoom = webView.getScale();
                                        float logicalDensity = (float) (dm.densityDpi / 160f);
                                        return (float) pixels * logicalDensity * zoom / dm.density;
                                    }

                                    // Shifts the rectangle by the WebView's offset from the root
                                    // view, so the box lands on the root-sized canvas. The box is
                                    // already relative to the scrolled viewport.
                                    private RectF offsetToRoot(RectF rect, View vw, View rootView) {
                                        int[] location = {0, 0};
                                        int[] rootLocation = {0, 0};
                                        vw.getLocationOnScreen(location);
                                        rootView.getLocationOnScreen(rootLocation);

                                        int sx = webView.getScrollX();
                                        int sy = webView.getScrollY();

                                        // For example, a WebView at screen y 300 and a root at y
                                        // 100 give dy 200, so a box top of 50 lands at 250.
                                        int dx = location[0] - rootLocation[0];
                                        int dy = location[1] - rootLocation[1];

                                        return new RectF(
                                                rect.left + dx,
                                                rect.top + dy,
                                                rect.right + dx,
                                                rect.bottom + dy);
                                    }

                                    private RectF clipToView(RectF r, View v) {
                                        // clip rect to visible part of view, in root coordinates
                                        int[] location = {0, 0};
                                        int[] rootLocation = {0, 0};
                                        v.getLocationOnScreen(location);
                                        screen.getLocationOnScreen(rootLocation);
                                        location[0] -= rootLocation[0];
                                        location[1] -= rootLocation[1];
                                        RectF bounds = new RectF(
                                                location[0],
                                                location[1],
                                                location[0] + v.getWidth(),
                                                location[1] + v.getHeight());

                                        // Intersects the box with the WebView's rectangle, so a
                                        // box starting above the WebView's top is cut at that
                                        // edge.
                                        return new RectF(
                                                Math.max(r.left, bounds.left),
                                                Math.max(r.top, bounds.top),
                                                Math.min(r.right, bounds.right),
                                                Math.min(r.bottom, bounds.bottom));
                                    }

                                    @Override
                                    public void onReceiveValue(String value) {

                                        // evaluateScript delivers null when scripts cannot run on
                                        // this API level.
                                        if (null == value) {
                                            Log.w(Constants.TAG, "Skipping WebView screenshot due to api level incompatibility");
                                            resultCallback.fail();
                                            return;
                                        }


                                        checkWebView(webView);

                                        CanvasDrawer overlay = null;

                                        try {
                                            // The reply is the JSON text of the script's array,
                                            // for example [[0,10,100,40]] for one element.
                                            JSONArray array = new JSONArray(value);

                                            // Every matched element of each selector is masked.
                                            // If no reply matched anything, the overlay stays
                                            // null, and the finisher then fails the capture.
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONArray box = array.getJSONArray(i);
                                                Double left = box.getDouble(0);
                                                Double top = box.getDouble(1);
                                                Double right = box.getDouble(2);
                                                Double bottom = box.getDouble(3);

                                                // Each box is scaled to view pixels, moved into root
                                                // coordinates and clipped to the WebView before it
                                                // joins the shared list.
                                                masks.add(clipToView(
                                                        offsetToRoot(
                                                                toRect(left, top, right, bottom),
                                                                webView,
                                                                screen),
                                                        webView));
                                            }

                                            if (!masks.isEmpty()) {
                                                // The overlay keeps a reference to masks, so when it
                                                // runs it draws every box in the list, not only the
                                                // boxes from this reply.
                                                overlay = new CanvasDrawer() {
                                                    @Override
                                                    public void draw(Canvas canvas, CanvasDrawer next) {
                                                        Paint paint = new Paint();
                                                        paint.setColor(Color.BLACK);
                                                        for (RectF bounds : masks) {
                                                            canvas.drawRect(bounds, paint);
                                                        }
                                                    }
                                                };
                                            }

                                            // The finisher starts once the last selector reply
                                            // arrives. The overlay passed draws the boxes
                                            // collected from all replies.
                                            if (pendingCount.decrementAndGet() == 0) {
                                                receiver.onResult(overlay);
                                            }

                                        } catch (JSONException e) {

                                            Log.e(Constants.TAG, "Error during receiving selector rect: ", e);
                                            // A malformed reply fails the capture and skips the
                                            // decrement, so this reply never reaches the finisher.
                                            resultCallback.fail();
                                        }

                                    }
                                };

                                // next is called with this canvas once for every selector of every
                                // WebView, before that selector's script is sent, so it must be
                                // non-null whenever selectors are queried.
                                next.draw(canvas, null);
                                // The script is added to pendingCount before it is sent.
                                evaluateScript(webView, js, vc);
                            }
                        } else {
                            // nothing to find, i.e. no secure webview elements; no script
                            // was counted for this WebView, so the count is only read
                            if (pendingCount.get() == 0) {

                                webView.resumeTimers();

                                resultCallback.fail();
                            }
                        }
                    }
                }


                // No script is sent in this case, so the capture is drawn without an overlay and
                // finished here; nothing else would end it.
                if (screenNum == 0) {
                    callback.drawViews(null);
                    resultCallback.finish();
                }

            }
        };

    }

    /**
     * From API 23, this resets the shared state and installs one observer per WebView. Below API
     * 23, a capture that contains any WebView fails, and one without WebViews is drawn and
     * finished directly.
     */
    public void execute() {

        if (Build.VERSION.SDK_INT >= 23) {

            Log.v(Constants.TAG, "Installing WebView mutation observers...");

            webViewStates.clear();

            int screenNum = 0;
            // Install scripts add to this count, so it must start at zero for the last install
            // reply to start the next phase.
            pendingCount.set(0);

            for (final View screen : views) {

                final List<WebView> webViews = ViewUtils.findViewsOfType(screen, WebView.class);

                for (final WebView webView : webViews) {

                    screenNum++;

                    installObserver(webView, callback);
                }
            }


            // No install script was sent, so nothing else would end the capture.
            if (screenNum == 0) {
                callback.drawViews(null);
                Log.v(Constants.TAG, "Took a screenshot with 0 WebViews");
                resultCallback.finish();
            }

        } else {

            int screenNum = 0;

            for (final View screen : views) {

                final List<WebView> webViews = ViewUtils.findViewsOfType(screen, WebView.class);

                for (final WebView webView : webViews) {

                    screenNum++;
                }
            }

            if (screenNum > 0) {
                resultCallback.fail();
            } else {
                callback.drawViews(null);
                Log.v(Constants.TAG, "Took a screenshot with 0 WebViews");
                resultCallback.finish();
            }
        }
    }

    /**
     * Every script is counted here before it is sent. Below API 19 the callback receives null at
     * once, which the selector and count callbacks treat as failure; the observer callback does
     * not check for null and only decrements.
     */
    private void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {

        pendingCount.incrementAndGet();

        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, callback);
        } else {
            // make sure we don't wait for a result if api version is not supported;
            callback.onReceiveValue(null);
        }

    }

    /**
     * Stores the WebView's baseline snapshot, then injects the observer. Each install reply
     * rechecks that WebView, and the reply that empties pendingCount runs a VisualStateTask over
     * all views.
     */
    private void installObserver(final WebView webView, ViewDrawer viewDrawer) {

        // Each WebView gets its own task, all built from the same views and drawer, so whichever
        // reply empties the count starts an equivalent pass.
        final CapturerProgram step = createVisualTask(views, viewDrawer);

        webViewStates.put(webView, new WebViewState(webView));

        // at first setup a mutation observer to count html-mutations
        String code
                = "(function() {"
                + "    const body = document.getElementsByTagName('body')[0];"
                + "    const config = { attributes: true, childList: true, subtree: true };"
                + "    const callback = function(mutations) {"
                + "        body._lanviza_mutation_counter++;"
                + "    };"
                + "    const observer = new MutationObserver(callback);"
                + "    observer.observe(body, config);"
                + "    body._lanviza_mutation_counter = 0;"
                + "    body._lanviza_mutation_observer = observer;"
                + "})();";

        // The counter rises once per MutationObserver callback, and one callback may carry several
        // mutations.
        evaluateScript(webView, code, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

                checkWebView(webView);

                // continue once every pending script has returned
                if (pendingCount.decrementAndGet() == 0) {
                    step.execute();
                }
            }
        });

    }

    /**
     * A full comparison, so any difference in the tracked properties invalidates the stored
     * snapshot.
     */
    void checkWebView(WebView webView) {
        compareState(webView, false);
    }

    /**
     * With matching set, only scale and scroll are compared; otherwise equals compares every
     * tracked property. A mismatch only marks the stored snapshot invalid and never replaces it,
     * so later checks still compare against the baseline.
     */
    private void compareState(WebView webView, boolean matching) {
        WebViewState oldState = webViewStates.get(webView);
        WebViewState newState = new WebViewState(webView);

        boolean sameState = matching ? oldState.matches(newState) : oldState.equals(newState);

        if (!sameState) {
            oldState.invalidate();
        }
    }

    /**
     * The final phase, given the overlay from the last selector reply. With an empty selector set
     * it does nothing, calling neither finish nor fail.
     */
    private OverlayReceiver createFinisher(final Set<String> selectors) {
        return new OverlayReceiver() {

            @Override
            public void onResult(final CanvasDrawer drawer) {
                String script = readCountScript();

                if (selectors.size() > 0) {

                    for (View screen : views) {
                        final List<WebView> webViews = ViewUtils.findViewsOfType(screen, WebView.class);

                        for (final WebView view : webViews) {
                            checkWebView(view);

                            // Each count script is added to pendingCount, and its decrement
                            // happens only after the delay.
                            evaluateScript(view, script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String count) {

                                    if (null == count) {
                                        Log.w(Constants.TAG, "Skipping WebView screenshot due to api level incompatibility");
                                        resultCallback.fail();
                                        return;
                                    }


                                    checkWebView(view);

                                    // evaluateJavascript returns the array as JSON text, so only a
                                    // counter of exactly zero reads as [0].
                                    if (!count.equals("[0]")) {
                                        // the page mutated while the rects were searched
                                        resultCallback.fail();
                                        return;
                                    }

                                    // give the webview a moment before checking its state again
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The last delayed check takes a fresh snapshot of
                                            // every stored WebView and compares only scale and
                                            // scroll.
                                            if (pendingCount.decrementAndGet() == 0) {

                                                // sws ends true only if every stored snapshot is
                                                // still valid. compareState still runs for each
                                                // WebView after one fails.
                                                boolean sws = true;
                                                for (WebView wv : webViewStates.keySet()) {
                                                    compareState(wv, true);
                                                    if (!sws || !webViewStates.get(wv).isValid())
                                                        sws = false;
                                                }

                                                // A null drawer means no box matched any selector,
                                                // so the screenshot is dropped.
                                                if (null != drawer && sws) {
                                                    // new Handler() binds to this thread's looper, the
                                                    // one running the view's postDelayed callback, so
                                                    // the redraw runs after the current message.
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // redraw the screenshot canvas
                                                            Canvas canvas = resultCallback.getCanvas();
                                                            // The overlay paints onto the copy returned by
                                                            // getCanvas, and finish then reports that copy.
                                                            drawer.draw(canvas, null);
                                                            resultCallback.finish();
                                                        }
                                                    });
                                                } else {
                                                    // web contents have changed state, drop this screenshot
                                                    resultCallback.fail();
                                                }
                                            }
                                        }
                                    }, DELAY_MS);
                                }
                            });
                        }
                    }

                }
            }

            private String readCountScript() {
                // this function stops the mutation observer and returns its counter
                return "(function() {"
                        + "    const body = document.getElementsByTagName('body')[0];"
                        + "    const count = body._lanviza_mutation_counter;"
                        + "    const observer = body._lanviza_mutation_observer;"
                        + "    observer.disconnect();"
                        + "    delete body._lanviza_mutation_observer;"
                        + "    delete body._lanviza_mutation_counter;"
                        + "    console.error('we got count ' + count);"
                        + "    return [count];"
                        + "})();";
            }
        };
    }

    private CapturerProgram createVisualTask(List<View> views, ViewDrawer callback) {
        return new VisualStateTask(this, views, callback);
    }

    /**
     * A step that runs once a phase's count reaches zero.
     */
    interface CapturerProgram {
        void execute();
    }

    /**
     * Receives the overlay, or null when no box matched.
     */
    private interface OverlayReceiver {
        void onResult(CanvasDrawer drawer);
    }
}
