package app.nativeads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the native-ad manager (ads are a service and are not rebuilt): no ad is loaded, so
 * the slot stays empty.
 */
public final class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void showNativeAd(Activity activity, View container) {
    }
}
