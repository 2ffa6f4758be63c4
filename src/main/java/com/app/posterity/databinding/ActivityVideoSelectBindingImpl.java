/*
 * Data binding for the default activity_video_select layout; with no variables and no observed
 * fields, every binding hook here does nothing or reports false.
 */
package com.app.posterity.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of the default variant of activity_video_select; it binds nothing.
 */
public class ActivityVideoSelectBindingImpl extends ActivityVideoSelectBinding {

    public ActivityVideoSelectBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Zero local fields, so nothing is observed and onFieldChange never has work.
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        // A rebind is still requested, though executeBindings applies nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
