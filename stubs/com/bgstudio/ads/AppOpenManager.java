package com.bgstudio.ads;

import android.app.Activity;

/**
 * Stand-in for the app-open ad manager (ads are a service and are not rebuilt): there is never an
 * ad, so showAd reports the ad as dismissed at once and the caller goes on.
 */
public class AppOpenManager {
    public interface AppOpenCallback {
        void onAdDismissed();
    }

    public void showAd(Activity activity, AppOpenCallback callback) {
        callback.onAdDismissed();
    }
}
