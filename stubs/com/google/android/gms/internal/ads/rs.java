package com.google.android.gms.internal.ads;

import android.content.Context;

import app.ads.AppOpenAd;

/**
 * Stand-in for the ad SDK's app-open loader (an ad service, not rebuilt): a() reports "no ad" to
 * the callback at once.
 */
public final class rs {
    private final AppOpenAd.LoadCallback callback;

    public rs(Context context, String adUnitId, Object request, int adFormat, AppOpenAd.LoadCallback callback) {
        this.callback = callback;
    }

    public void a() {
        callback.onAdFailedToLoad("no ad");
    }
}
