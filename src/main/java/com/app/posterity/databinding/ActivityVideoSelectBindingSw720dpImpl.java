package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of the Sw720dp variant of activity_video_select, which holds the same views as the default one.
 */
public class ActivityVideoSelectBindingSw720dpImpl extends ActivityVideoSelectBindingImpl {

    public ActivityVideoSelectBindingSw720dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
