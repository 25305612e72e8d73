/*
 * Base for fragments that show a banner ad and hide it when the activity-scoped billing view model
 * reports the premium entitlement. A subclass assigns mAdView and then calls initBannerAds, which
 * installs a listener and starts a load. The lifecycle overrides forward pause, resume and destroy
 * to that same view.
 */
package tfe.mobilesoft.history.illuminati.ui

import android.view.View
import androidx.fragment.app.activityViewModels
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import tfe.mobilesoft.history.illuminati.activitys.BillingViewModel
import tfe.mobilesoft.history.illuminati.ui.reading_page.ReadingPageFragment
import tfe.mobilesoft.history.illuminati.utils.Logger

private const val TAG: String = "BaseAdsBannerFrag"

abstract class BaseAdsBannerFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment in that activity reads the same entitlement
     * state.
     */
    protected val mBillingViewModel: BillingViewModel by activityViewModels()

    // AdsBanner
    protected var mAdView: AdView? = null

    protected abstract fun updateUIForProVersion(isProVersion: Boolean)

    protected fun initBannerAds() {
        // The listener is set before loadAd below so that load results reach it; while mAdView is
        // still null, nothing is set or loaded.
        mAdView?.adListener = object : AdListener() {
            override fun onAdClosed() {
                Logger.d("TAG:$TAG", "banner onAdClosed")
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(i: Int) {
                Logger.d("TAG:$TAG", "banner onAdFailedToLoad")
                mAdView?.visibility = View.GONE
            }

            override fun onAdLeftApplication() {
                Logger.d("TAG:$TAG", "banner onAdLeftApplication")
                // Only the reading page hides the banner when an ad sends the user out of the app.
                if (this@BaseAdsBannerFragment is ReadingPageFragment) 
                {
                    mAdView?.visibility = View.GONE
                }
                super.onAdLeftApplication()
            }

            override fun onAdOpened() {
                Logger.d("TAG:$TAG", "banner onAdOpened")
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                Logger.d("TAG:$TAG", "banner onAdLoaded")
                // Visibility is decided once per load: an entitled user hides the banner, while a
                // non-entitled user or an entitlement value not yet posted shows it.
                mBillingViewModel.premiumCarLiveData.value?.let { premiumEntitlement ->
                    if (premiumEntitlement.entitled) {
                        mAdView?.visibility = View.GONE
                        Logger.d("TAG:$TAG", "banner onAdLoaded -> View.GONE")
                    } else {
                        mAdView?.visibility = View.VISIBLE
                        Logger.d("TAG:$TAG", "banner onAdLoaded -> View.VISIBLE")
                    }
                } ?: run {
                    mAdView?.visibility = View.VISIBLE
                }
            }
        }

        val adRequest: AdRequest = AdRequest.Builder()
                .build()
        mAdView?.loadAd(adRequest)
    }

    override fun onDestroy() {
        mAdView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        mAdView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()
    }
}
