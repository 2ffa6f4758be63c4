package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of the Sw600dp variant of activity_video_select, which holds the same views as the default one.
 */
public class ActivityVideoSelectBindingSw600dpImpl extends ActivityVideoSelectBindingImpl {

    public ActivityVideoSelectBindingSw600dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
