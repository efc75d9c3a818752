package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's error reporter (an ad service, not rebuilt): it logs the error.
 */
public final class re0 {
    private re0() {
    }

    public static re0 c(Context context) {
        return new re0();
    }

    public void b(Throwable error, String where) {
        Log.w("ads", where, error);
    }
}
