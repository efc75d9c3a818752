/*
 * Wraps one app-open ad load in a Runnable. The constructor captures all the arguments, and run()
 * builds a fresh request from the factory only when the task executes, then passes everything to
 * AppOpenAd.load.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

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
        try {
            AppOpenAd.load(context, adUnitId, requestFactory.build(), adFormat, callback);
        } catch (IllegalStateException e) {
            Log.w("ads", "AppOpenAd.load", e);
        }
    }
}
