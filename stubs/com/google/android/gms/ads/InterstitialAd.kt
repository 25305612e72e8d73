// Stand-in for the ad service (play-services-ads 19.x call shapes): no ad server is reached here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * A full-screen ad. A load answers with a blank ad (onAdLoaded on the main thread after loadAd
 * returns); show() opens a loaded ad and closes it on the main thread, after which it is no longer
 * loaded.
 */
class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    var isLoaded: Boolean = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        mainHandler.post { adListener?.onAdClosed() }
    }
}
