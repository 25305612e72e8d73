/*
 * Robolectric tests of the ads in MainActivity: banners on the main and settings screens, the
 * interstitial shown after page changes, and the interstitial shown before settings opens. Each
 * test launches the activity and drives it by taps and menu choices, then uses idle() to run
 * pending main-thread work. countClickToShowInterstitialAds is shared global state, so a test that
 * depends on it sets it first.
 */
package tfe.mobilesoft.history.illuminati

import android.view.View
import androidx.navigation.NavController
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.utils.countClickToShowInterstitialAds

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private fun MainActivity.banner() = findViewById<AdView>(R.id.adView)

    @Test
    fun bannersShowForAFreeUserAndHideWhenPremiumOrFailed() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.banner().visibility)
        activity.chooseMenu(R.id.action_settings)
        val settingsBanner = activity.settingView<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, settingsBanner.visibility)
        // A failed load hides the settings banner.
        settingsBanner.adListener!!.onAdFailedToLoad(3)
        assertEquals(View.GONE, settingsBanner.visibility)

        activity.onSupportNavigateUp()
        idle()
        // With this flag set, the next purchase goes through, so the Go Premium tap makes the user
        // premium.
        BillingClient.nextPurchaseGoesThrough = true
        activity.findViewById<View>(R.id.btnGoPremium).tap()
        // A load that answers once premium is known stays hidden.
        activity.banner().adListener!!.onAdLoaded()
        assertEquals(View.GONE, activity.banner().visibility)
    }

    @Test
    fun theInterstitialShowsOnTheEighthPageChangeAndCountsAgain() {
        val activity = launch()
        val next = activity.findViewById<View>(R.id.frameLayoutNavigateNext)
        // Starting at 6, one page change brings the counter to 7 without showing the ad. The next
        // change shows the ad and resets the counter to 0.
        countClickToShowInterstitialAds = 6
        next.tap()
        assertEquals(7, countClickToShowInterstitialAds)
        assertTrue(activity.mInterstitialAd!!.isLoaded)

        idle()
        // No idle runs before the check, so the ad is shown within the click itself.
        next.performClick()
        assertFalse("shown", activity.mInterstitialAd!!.isLoaded)
        idle()
        assertEquals(0, countClickToShowInterstitialAds)
        assertTrue("requested again", activity.mInterstitialAd!!.isLoaded)
    }

    /**
     * A one-element array lets the listener lambda change the count that the test reads.
     */
    private fun MainActivity.countSettingsOpened(): IntArray {
        val opened = intArrayOf(0)
        nav().addOnDestinationChangedListener { _: NavController, destination, _ ->
            if (destination.id == R.id.nav_setting) opened[0]++
        }
        return opened
    }

    @Test
    fun settingsOpenOnceAfterTheInterstitialCloses() {
        val activity = launch()
        val opened = activity.countSettingsOpened()
        // The menu click only shows the interstitial; the reading page stays current until idle
        // lets the ad close.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertFalse("shown", activity.mInterstitialAd!!.isLoaded)
        assertEquals(R.id.nav_reading_page, activity.nav().currentDestination!!.id)
        idle()
        assertEquals(R.id.nav_setting, activity.nav().currentDestination!!.id)
        // Settings opens exactly once, not once for the menu and again when the ad closes.
        assertEquals(1, opened[0])
        assertTrue("requested again", activity.mInterstitialAd!!.isLoaded)
    }

    @Test
    fun settingsOpenAtOnceWithNoInterstitialLoaded() {
        val activity = launch()
        // A new ad object replaces the loaded one, so nothing is loaded when the menu is chosen
        // and settings opens without an ad.
        activity.initInterstitialAds()
        val opened = activity.countSettingsOpened()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(R.id.nav_setting, activity.nav().currentDestination!!.id)
        idle()
        assertEquals(1, opened[0])
    }
}
