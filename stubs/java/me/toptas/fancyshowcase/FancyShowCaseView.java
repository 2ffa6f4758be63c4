// Stand-in for FancyShowCaseView: a dimmed full-window overlay with a title or a custom view.
// The spotlight around the focused view is not drawn.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Dims the whole window and closes on tap or hide(). After detaching it runs onDismissed, which is
 * how a queue shows its next overlay.
 */
public class FancyShowCaseView extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xCC000000;

    private final Activity activity;
    private String title;
    private int titleSize = -1;
    private int titleSizeUnit;
    private int titleGravity = -1;
    private int customViewRes;
    private OnViewInflateListener viewInflateListener;
    private boolean closeOnTouch = true;

    /** Set by a queue to show its next overlay once this one is dismissed. */
    Runnable onDismissed;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Attaches the overlay over the whole window, then inflates the custom view (or the title) into
     * it and hands the custom view to its listener.
     */
    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(BACKGROUND_COLOR);
        setClickable(true);
        if (closeOnTouch) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        if (customViewRes != 0) {
            View view = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(view);
            if (viewInflateListener != null) {
                viewInflateListener.onViewInflated(view);
            }
        } else if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            if (titleSize != -1) {
                titleView.setTextSize(titleSizeUnit, titleSize);
            }
            if (titleGravity != -1) {
                titleView.setGravity(titleGravity);
            }
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        removeView();
    }

    /** Detaches the overlay from the window. */
    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        removeAllViews();
        Runnable dismissed = onDismissed;
        onDismissed = null;
        if (dismissed != null) {
            dismissed.run();
        }
    }

    public static class Builder {

        private final Activity activity;
        private String title;
        private int titleSize = -1;
        private int titleSizeUnit;
        private int titleGravity = -1;
        private int customViewRes;
        private OnViewInflateListener viewInflateListener;
        private boolean closeOnTouch = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * focusOn, focusShape and disableFocusAnimation ignore their arguments or do nothing in
         * this stub, whereas the library uses them to place, shape and animate the spotlight.
         */
        public Builder focusOn(View view) {
            return this;
        }

        public Builder focusShape(FocusShape focusShape) {
            return this;
        }

        public Builder titleSize(int titleSize, int unit) {
            this.titleSize = titleSize;
            this.titleSizeUnit = unit;
            return this;
        }

        public Builder titleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            this.customViewRes = layoutResource;
            this.viewInflateListener = listener;
            return this;
        }

        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            FancyShowCaseView view = new FancyShowCaseView(activity);
            view.title = title;
            view.titleSize = titleSize;
            view.titleSizeUnit = titleSizeUnit;
            view.titleGravity = titleGravity;
            view.customViewRes = customViewRes;
            view.viewInflateListener = viewInflateListener;
            view.closeOnTouch = closeOnTouch;
            return view;
        }
    }
}
