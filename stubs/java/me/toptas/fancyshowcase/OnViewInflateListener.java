// Stand-in for the FancyShowCaseView custom-view callback.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
