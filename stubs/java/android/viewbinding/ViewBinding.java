// Stand-in for the view binding runtime interface (android.viewbinding.ViewBinding).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
