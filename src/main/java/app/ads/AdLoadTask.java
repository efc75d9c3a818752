package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.re0;
import com.google.android.gms.internal.ads.rs;

import v4.AdRequestFactory;

/**
 * Holds everything the load needs, so the load can run later on any thread.
 */
public final class AdLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequestFactory requestFactory;
    public final int adFormat;
    public final AppOpenAd.LoadCallback callback;

    public AdLoadTask(Context context, String adUnitId, AdRequestFactory requestFactory, int adFormat, AppOpenAd.LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestFactory = requestFactory;
        this.adFormat = adFormat;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequestFactory requestFactory = this.requestFactory;
        int adFormat = this.adFormat;
        AppOpenAd.LoadCallback callback = this.callback;
        try {
            // A fresh request is built from the factory on every run.
            new rs(context, adUnitId, requestFactory.build(), adFormat, callback).a();
        } catch (IllegalStateException e) {
            re0.c(context).b(e, "AppOpenAd.load");
        }
    }
}
