package app.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's app-open ad, which is a service and is not rebuilt here. No ad is ever
 * loaded: every load reports "no ad" to its LoadCallback.
 */
public final class AppOpenAd {
    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, Object request, int orientation, LoadCallback callback) {
        // The callback runs before load returns, whereas the SDK's load reports its result later.
        callback.onAdFailedToLoad("no ad");
    }

    public abstract static class LoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(String error) {
        }
    }
}
