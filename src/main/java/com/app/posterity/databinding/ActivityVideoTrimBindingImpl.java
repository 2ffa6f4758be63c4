package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of the default variant of activity_video_trim, which holds the same views as the sw720dp one.
 */
public class ActivityVideoTrimBindingImpl extends ActivityVideoTrimBindingSw720dpImpl {

    public ActivityVideoTrimBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
