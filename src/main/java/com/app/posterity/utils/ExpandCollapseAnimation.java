package com.app.posterity.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drop-down animation of a view's height. Type 0 expands: the view is made visible at height 0
 * and grows to its measured height. Type 1 collapses: the view shrinks to 0 and is then GONE.
 * The activity is used only to measure the view against the display width when the view has no
 * width yet.
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View mView;
    private final int mType;
    private final int mFromHeight;
    private final int mToHeight;

    public ExpandCollapseAnimation(View view, int duration, int type, Activity activity) {
        setDuration(duration);
        mView = view;
        mType = type;

        int targetHeight = measureHeight(view, activity);
        if (mType == EXPAND) {
            mFromHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
            mToHeight = targetHeight;
            view.getLayoutParams().height = mFromHeight;
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
        } else {
            mFromHeight = view.getHeight() > 0 ? view.getHeight() : targetHeight;
            mToHeight = 0;
        }
    }

    private static int measureHeight(View view, Activity activity) {
        int width = view.getWidth();
        if (width <= 0 && view.getParent() instanceof View) {
            width = ((View) view.getParent()).getWidth();
        }
        if (width <= 0 && activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        } else {
            // Back to wrap_content so later content changes resize the view.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mType == COLLAPSE) {
                mView.setVisibility(View.GONE);
            }
        }
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
