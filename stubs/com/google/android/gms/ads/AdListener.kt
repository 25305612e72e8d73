// Stand-in for the ad service (play-services-ads 19.x call shapes): no ad server is reached here.
package com.google.android.gms.ads

/** Callbacks of an ad's life; each does nothing unless overridden. */
abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdLeftApplication() {}
}
