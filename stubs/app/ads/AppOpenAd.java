package app.ads;

/**
 * Stand-in for the ad SDK's app-open ad, which is a service and is not rebuilt here. No ad is ever
 * loaded: every load reports "no ad" to its LoadCallback.
 */
public final class AppOpenAd {
    private AppOpenAd() {
    }

    public abstract static class LoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(String error) {
        }
    }
}
