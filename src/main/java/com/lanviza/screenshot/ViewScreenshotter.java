/*
 * Captures a set of root views into one ARGB_8888 bitmap and reports it through
 * ScreenshotListener.onResult. capture drops views that are not shown, orders the rest back to
 * front by Z, and sizes the bitmap to the largest width and the largest height among them. A
 * ViewDrawer draws the views. When secure ids exist, a WebViewCapturer continues asynchronously
 * and ends the capture through the ResultCallback; otherwise the result is reported at once. Each
 * early exit and each caught error reports four nulls.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;
import com.lanviza.utils.HiddenElements;
import com.lanviza.utils.Strings;
import com.lanviza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewScreenshotter implements Screenshotter {

    private final SecureViewIds inputs;
    private final ScreenshotListener callback;
    /**
     * Shared by the setters and the capture. The ViewDrawer gets options.build() when capture
     * starts, but finish reads optionE and optionF only when it runs, so a setter called during an
     * asynchronous capture changes what is reported.
     */
    private ScreenshotOptions options = new ScreenshotOptions();

    public ViewScreenshotter(SecureViewIds inputs, ScreenshotListener callback) {
        this.inputs = inputs;
        this.callback = callback;
    }

    public void setOptionD(boolean optionD) {
        this.options.optionD = optionD;
    }

    public void setOptionC(boolean optionC) {
        this.options.optionC = optionC;
    }

    public void setOptionB(boolean optionB) {
        this.options.optionB = optionB;
    }

    public void setOptionE(boolean optionE) {
        this.options.optionE = optionE;
    }


    public void setOptionF(boolean optionF) {
        this.options.optionF = optionF;
    }

    /**
     * Returns the widest view's width, or 0 for an empty list. For example, views 1080 and 720
     * wide give a bitmap 1080 wide.
     */
    private static int maxWidth(List<View> views) {
        int width = 0;
        for (View v : views) {
            if (width < v.getWidth()) {
                width = v.getWidth();
            }
        }
        return width;
    }

    @Override
    public void capture(View[] allViews) {

        // Sizes come from the filtered list, so a view that is not shown never enlarges the
        // bitmap.
        List<View> views = visibleSortedViews(allViews);

        final int width = maxWidth(views);
        final int height = maxHeight(views);

        captureBitmap(width, height, inputs, views, callback);
    }

    private static List<View> visibleSortedViews(View[] allViews) {
        // sort views from back to front

        if (null == allViews) {
            return new ArrayList<>();
        }

        // Sorting a copy leaves the caller's array in its original order.
        allViews = Arrays.copyOf(allViews, allViews.length);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Arrays.sort(allViews, new Comparator<View>() {
                @Override
                public int compare(View v1, View v2) {
                    // Ascending Z puts the backmost view first. The object sort is stable, so
                    // views with equal Z keep their array order. Below API 21 the array order is
                    // kept unchanged.
                    return Float.compare(v1.getZ(), v2.getZ());
                }
            });
        }

        List<View> views = new ArrayList<>();

        // keep only the views that are shown
        for (View view : allViews) {
            if (view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Returns the tallest view's height, or 0 for an empty list. Combined with maxWidth, views of
     * 1080x1920 and 1200x600 give a 1200x1920 bitmap.
     */
    private static int maxHeight(List<View> views) {
        int height = 0;
        for (View v : views) {
            if (height < v.getHeight()) {
                height = v.getHeight();
            }
        }
        return height;
    }

    public void setOptionA(boolean optionA) {
        this.options.optionA = optionA;
    }

    private void captureBitmap(
            final int width,
            final int height,
            final SecureViewIds inputs,
            final List<View> views,
            final ScreenshotListener callback) {

        try {

            // A null array or no shown views ends the capture with an all-null result.
            if (views.size() < 1) {
                callback.onResult(null, null, null, null);
                return;
            }

            // Below API 11, no capture is made whenever any secure id is configured.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && !inputs.isEmpty()) {
                Log.v(Constants.TAG, "API<11 and secure-view-id is set, won't be able to protected views. Disabling screenshots");
                callback.onResult(null, null, null, null);
                return;
            }


            // Bitmap.createBitmap rejects non-positive sizes, so those cases are reported as an
            // empty result first.
            if (width <= 0 || height <= 0) {
                callback.onResult(null, null, null, null);
                return;
            }

            Bitmap bitmap;
            try {
                // An allocation failure is logged and reported as an empty result instead of
                // propagating.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(Constants.TAG, Strings.BITMAP_OUT_OF_MEMORY);
                callback.onResult(null, null, null, null);
                return;
            }

            final Set<String> secureIds = inputs.getIds();
            final List opaqueBitmaps = new ArrayList<>();
            final Bitmap targetBitmap = bitmap;

            // The single exit for this capture. finish and fail are synchronized and both check
            // finished, so only the first call reports and every later finish or fail is ignored.
            final ResultCallback resultCallback = new ResultCallback() {

                private boolean finished = false;

                // The bitmap that finish reports. Each getCanvas call replaces it with a mutable
                // copy.
                private Bitmap refBitmap = targetBitmap;

                @Override
                public synchronized Canvas getCanvas() {
                    // Copies the current bitmap, recycles the old one and returns a canvas on the
                    // copy, which becomes what finish reports.
                    Bitmap bm = refBitmap.copy(targetBitmap.getConfig(), true);
                    refBitmap.recycle();
                    refBitmap = bm;
                    return new Canvas(bm);
                }

                @Override
                public synchronized void finish() {
                    if (finished) {
                        return;
                    }

                    finished = true;

                    HashSet<String> secureViewTraits = new HashSet<>();
                    // secureViewTraits is passed in empty. It is reported only when optionE is
                    // set, and the hidden elements only when optionF is set.
                    HiddenElements hiddenElements = ViewUtils.collectHiddenElements(views, inputs, width, height, secureViewTraits);

                    callback.onResult(refBitmap, options.optionF ? hiddenElements : null, options.optionE ? secureViewTraits : null, opaqueBitmaps);
                }

                @Override
                public synchronized void fail() {
                    if (finished) {
                        return;
                    }

                    finished = true;

                    // A failure reports nulls only, so the opaqueBitmaps list is dropped too.
                    callback.onResult(null, null, null, null);
                }
            };

            Canvas canvas = new Canvas(targetBitmap);
            // The drawer draws into targetBitmap. The same opaqueBitmaps list it receives is the
            // one finish reports.
            final ViewDrawer viewDrawer = new ViewDrawer(
                    canvas,
                    views,
                    opaqueBitmaps,
                    inputs,
                    options.build()
            );

            // With secure ids, drawing and reporting are left to WebViewCapturer, which calls this
            // ResultCallback later and may call it more than once.
            if (secureIds.size() > 0) {
                WebViewCapturer wvc = new WebViewCapturer(secureIds, views, viewDrawer, resultCallback);
                wvc.execute();
            } else {
                // nothing to handle for WebView
                viewDrawer.drawViews(null);
                Log.v(Constants.TAG, "Took a screenshot with " + secureIds.size() + " hidden web elements");
                resultCallback.finish();
            }

        } catch (final Throwable e) {

            // Covers only failures raised synchronously in this method; work that WebViewCapturer
            // continues in callbacks is outside this block.
            Log.e(Constants.TAG, Strings.SCREENSHOT_ERROR, e);

            callback.onResult(null, null, null, null);
        }

    }

}
