package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of the Sw600dp variant of activity_video_trim, which holds the same views as the sw720dp one.
 */
public class ActivityVideoTrimBindingSw600dpImpl extends ActivityVideoTrimBindingSw720dpImpl {

    public ActivityVideoTrimBindingSw600dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
