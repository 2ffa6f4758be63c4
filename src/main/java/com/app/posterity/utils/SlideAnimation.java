/*
 * Animates a view's layout height and width together from start to end sizes by interpolating both
 * each frame and writing them into its layout params.
 */
package com.app.posterity.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideAnimation extends Animation {
	int mFromHeight;
	int mToHeight;
	int mFromWidth;
	int mToWidth;
	View mView;

	public SlideAnimation(View v, int fromHeight, int toHeight,
			int fromWidth, int toWidth) {
		mView = v;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
		mFromWidth = fromWidth;
		mToWidth = toWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Once the view reaches both the target height and the target width, no further
		// frames are applied.
		if (mView.getHeight() != mToHeight || mView.getWidth() != mToWidth) {
			// Linear blend truncated to int: from 0 to 200 at interpolatedTime 0.5 gives 0 + 200 *
			// 0.5 = 100; an overshooting interpolator can push it past the target.
			int height = (int) (mFromHeight + (mToHeight - mFromHeight)
					* interpolatedTime);
			int width = (int) (mFromWidth + (mToWidth - mFromWidth)
					* interpolatedTime);

			mView.getLayoutParams().height = height;
			mView.getLayoutParams().width = width;
			// Changing layout params alone does not resize the view; requestLayout schedules the
			// pass that applies them.
			mView.requestLayout();
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
