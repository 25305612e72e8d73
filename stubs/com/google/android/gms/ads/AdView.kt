// Stand-in for the ad service (play-services-ads 19.x call shapes): no ad server is reached here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A banner view usable from a layout (adSize and adUnitId attributes). A load answers with a blank
 * ad: onAdLoaded on the main thread after loadAd returns. pause, resume and destroy do nothing.
 */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var adListener: AdListener? = null

    var adUnitId: String? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs)
        adUnitId = a.getString(R.styleable.AdsAttrs_adUnitId)
        a.recycle()
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
