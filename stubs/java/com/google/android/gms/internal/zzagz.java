// Stand-in for the Play services internal main-thread helper (com.google.android.gms.internal.zzagz).
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzagz {

    private zzagz() {
    }

    /** Runs r now when called on the main thread, otherwise posts it to the main Looper. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
