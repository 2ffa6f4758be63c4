package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of activity_video_select, a layout with no variables and no views with ids.
 */
public abstract class ActivityVideoSelectBinding extends ViewDataBinding {

    protected ActivityVideoSelectBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
