// Stand-in for the gesture-recycler view holder base.
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View view) {
        super(view);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();
}
