/*
 * Draws a draggable handle and a text bubble beside a RecyclerView and keeps them in step with it
 * in both directions. Scrolling the list moves the handle in proportion to the scroll offset.
 * Dragging the handle turns the touch height into an item position, scrolls the list there and
 * fills the bubble from the adapter. setViewsToUse and setRecyclerView must both have been called,
 * and the view must have a height, before either direction does anything. While the handle is
 * selected during a drag, list-driven updates are skipped so the handle stays under the finger.
 */
package com.app.posterity.contact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fast scroller shown beside a RecyclerView: dragging the handle scrolls the list, and a bubble
 * shows the text the adapter gives for the position (adapter implements BubbleTextGetter). Its
 * content comes from setViewsToUse(layout, bubble id, handle id).
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Implemented by the adapter: the text of the bubble for a position (e.g. its index letter).
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int position);
    }

    /**
     * Length in milliseconds of the bubble's fade in and fade out.
     */
    private static final int BUBBLE_ANIMATION_DURATION = 100;
    /**
     * Pixels from the bottom within which the handle counts as at the end, so the last item is
     * still reachable.
     */
    private static final int TRACK_SNAP_RANGE = 5;

    private View bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * This view's own height, set in onSizeChanged; it is 0 until the first layout, and
     * positioning is skipped while it is 0.
     */
    private int height;
    /**
     * The bubble fade currently running. It is cancelled before another starts so two fades never
     * fight over alpha.
     */
    private ObjectAnimator currentAnimator;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBubbleAndHandlePosition();
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    public void setViewsToUse(@LayoutRes int layoutResId, @IdRes int bubbleResId, @IdRes int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = findViewById(bubbleResId);
        if (bubble != null) {
            // The bubble starts hidden and appears only when a drag begins.
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleResId);
        updateBubbleAndHandlePosition();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Passing the same list again does nothing. Switching lists moves the scroll listener off
        // the old one so it stops driving this handle.
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(onScrollListener);
            }
            this.recyclerView = recyclerView;
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(onScrollListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping both the listener and the reference means that after reattaching,
        // setRecyclerView must be called again before drags work.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        updateBubbleAndHandlePosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a handle or a list there is nothing to drag, so the touch is handled as on a
        // plain layout.
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the handle's column start a drag.
                if (event.getX() < handle.getX() - handle.getPaddingLeft()) {
                    // Returning false on the down event leaves the rest of the gesture to other
                    // views, so a touch left of the handle never scrolls.
                    return false;
                }
                // Cancelling a running hide first runs its cancel listener, which makes the bubble
                // invisible; the visibility check below then shows it again.
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                if (bubble != null && bubble.getVisibility() == INVISIBLE) {
                    showBubble();
                }
                handle.setSelected(true);
                // falls through to move to the touched position
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The handle is placed before the list is scrolled, because
                // setRecyclerViewPosition reads the handle's new Y for its snapping.
                setBubbleAndHandlePosition(y);
                setRecyclerViewPosition(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                hideBubble();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || height <= 0) {
            return;
        }
        int itemCount = adapter.getItemCount();
        float proportion;
        // The handle at the very top snaps to the first item, and its bottom within
        // TRACK_SNAP_RANGE of the end snaps to the last. Otherwise the touch height is used as a
        // fraction, so height 1000, 200 items and y 250 give 0.25 and item 50.
        if (handle.getY() == 0) {
            proportion = 0f;
        } else if (handle.getY() + handle.getHeight() >= height - TRACK_SNAP_RANGE) {
            proportion = 1f;
        } else {
            proportion = y / (float) height;
        }
        // The clamp keeps the target inside the list. Proportion 1 with 200 items gives 200, which
        // becomes 199; an empty list gives valueInRange(0, -1, 0) = 0.
        int targetPos = valueInRange(0, itemCount - 1, (int) (proportion * (float) itemCount));
        // With a LinearLayoutManager the target is put at the top of the list, while
        // scrollToPosition only brings it into view.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);
        } else {
            recyclerView.scrollToPosition(targetPos);
        }
        if (bubble instanceof TextView && adapter instanceof BubbleTextGetter) {
            ((TextView) bubble).setText(((BubbleTextGetter) adapter).getTextToShowInBubble(targetPos));
        }
    }

    private static int valueInRange(int min, int max, int value) {
        return Math.max(min, Math.min(value, max));
    }

    private void updateBubbleAndHandlePosition() {
        // Skipped while the handle is selected, so the scroll events caused by a drag do not pull
        // the handle away from the finger.
        if (handle == null || recyclerView == null || handle.isSelected() || height <= 0) {
            return;
        }
        int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
        int verticalScrollRange = recyclerView.computeVerticalScrollRange();
        // This view's height is taken as the list's visible height. For example, range 5000,
        // height 1000 and offset 2000 give 2000 / 4000 = 0.5, so the handle goes to y 500. A list
        // that does not scroll leaves the handle at the top.
        int scrollable = verticalScrollRange - height;
        float proportion = scrollable > 0 ? (float) verticalScrollOffset / (float) scrollable : 0f;
        setBubbleAndHandlePosition(height * proportion);
    }

    private void setBubbleAndHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // The handle is centered on y and kept inside the track. With height 1000, handle 100 and
        // y 980, the value 930 is clamped to 900.
        handle.setY(valueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)));
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            // The bubble's bottom sits at y. Its lowest allowed top stops half a handle height
            // above the bottom, so the bubble never runs off the track.
            bubble.setY(valueInRange(0, height - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight)));
        }
    }

    private void showBubble() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // The bubble is made visible after the cancel, because cancelling a hide makes it
        // invisible again.
        bubble.setVisibility(VISIBLE);
        currentAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f, 1f).setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.start();
    }

    private void hideBubble() {
        if (bubble == null) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        currentAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 1f, 0f).setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Both the end and the cancel of a hide leave the bubble invisible and clear
                // currentAnimator, so an interrupted fade never leaves a half-transparent bubble
                // showing.
                bubble.setVisibility(INVISIBLE);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bubble.setVisibility(INVISIBLE);
                currentAnimator = null;
            }
        });
        currentAnimator.start();
    }
}
