package com.app.posterity.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Side index strip of the contact picker layout (R.id.index_layout). The picker only looks it up
 * and uses no member of it; scrolling by letter is done by RecyclerViewFastScroller.
 */
public class IndexLayoutManager extends LinearLayout {

    public IndexLayoutManager(Context context) {
        super(context);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
