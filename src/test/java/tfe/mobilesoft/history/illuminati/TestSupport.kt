package tfe.mobilesoft.history.illuminati

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.utils.countClickToShowInterstitialAds
import java.time.Duration

/** Runs the main looper's posted work, ad and store answers included. */
fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/**
 * Clears what one process keeps between the tests of a sandbox (each test has its own
 * application, the process-wide statics stay): the view model factory holding the first test's
 * application, the interstitial counter and the store's purchases.
 */
fun resetProcessState() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply {
        isAccessible = true
        set(null, null)
    }
    countClickToShowInterstitialAds = 0
    BillingClient.owned.clear()
    BillingClient.nextPurchaseGoesThrough = false
}

/** MainActivity as the app starts it: created, started, resumed and visible. */
fun launch(): MainActivity {
    resetProcessState()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}
