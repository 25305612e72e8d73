package tfe.mobilesoft.history.illuminati.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import tfe.mobilesoft.history.illuminati.R

/**
 * Holds the interstitial ad of an activity, and the store page and click helpers its menu uses.
 */
open class BaseAdsActivity : AppCompatActivity() {

    // Null for a premium user: every ad branch is then skipped.
    var mInterstitialAd: InterstitialAd? = null

    fun initInterstitialAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = getString(R.string.interstitial_ad_unit_id)
        requestNewInterstitial()
    }

    fun requestNewInterstitial() {
        mInterstitialAd?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Opens the store page of the package, in the store app or, with none, in the browser.
     */
    fun rateApp(packageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun listenToViews(listener: View.OnClickListener, views: Array<View>) {
        for (view in views) {
            view.setOnClickListener(listener)
        }
    }
}
