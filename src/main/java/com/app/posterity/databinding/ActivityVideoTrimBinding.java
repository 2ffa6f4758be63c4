/*
 * Base data binding for activity_video_trim that holds the layout's trimmer view, fixed at
 * construction.
 */
package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.app.posterity.videoTrimmingNew.widget.VideoTrimmerView;

/**
 * Binding of activity_video_trim: the layout's only view with an id is the trimmer.
 */
public abstract class ActivityVideoTrimBinding extends ViewDataBinding {

    /**
     * Final and set once in the constructor, so callers can drive the trimmer without
     * findViewById.
     */
    public final VideoTrimmerView trimmerView;

    protected ActivityVideoTrimBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                       VideoTrimmerView trimmerView) {
        super(bindingComponent, root, localFieldCount);
        this.trimmerView = trimmerView;
    }
}
