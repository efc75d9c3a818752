package app.nativeads

import android.app.Activity
import android.content.Context
import com.bgstudio.ads.AppOpenManager

/**
 * Stand-in for the ad manager (ads are a service and are not rebuilt). No ad is ever shown: each
 * show call reports "no ad" through the caller's own callback at once, so the screen goes on.
 */
class AdManager {

    /** Callers override one of the two; both are called when the (absent) ad is over. */
    interface AdCallback {
        fun onAdDismissed() {}
        fun onAdClosed() {}
    }

    class AdController {
        private val appOpenManager = AppOpenManager()

        fun getAppOpenManager(): AppOpenManager = appOpenManager

        fun showInterstitialAd(activity: Activity, callback: AdCallback) {
            callback.onAdDismissed()
            callback.onAdClosed()
        }
    }

    private val adController = AdController()

    fun init(context: Context) {}

    fun getAdController(): AdController = adController

    fun showAd(activity: Activity, callback: AdCallback) = adController.showInterstitialAd(activity, callback)

    fun showInterstitial(activity: Activity, callback: AdCallback) = adController.showInterstitialAd(activity, callback)

    fun showInterstitial(activity: Activity, onDone: () -> Unit) = onDone()

    companion object {
        @JvmField
        val instance = AdManager()

        fun getInstance() = instance
    }
}
