// Stand-in for the gesture-recycler adapter base (drag and swipe gestures are not provided).
package com.thesurix.gesturerecycler;

import android.support.v7.widget.RecyclerView;

public abstract class GestureAdapter<T, K extends GestureViewHolder> extends RecyclerView.Adapter<K> {

    public GestureAdapter() {
    }
}
