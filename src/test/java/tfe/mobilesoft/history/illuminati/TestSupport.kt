package tfe.mobilesoft.history.illuminati

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.activitys.MainViewModel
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

fun MainActivity.nav() = findNavController(R.id.nav_host_fragment)

fun MainActivity.model() = ViewModelProvider(this).get(MainViewModel::class.java)

/** The text of the snackbar on screen, if any. */
fun MainActivity.snackbarText(): String? =
    findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Chooses an item of the overflow menu and runs what it posts. */
fun MainActivity.chooseMenu(id: Int) {
    shadowOf(this).clickMenuItem(id)
    idle()
}

/** A click as a person makes it, after the 700 ms guard of the last one has passed. */
fun View.tap() {
    idle()
    performClick()
    idle()
}

/** Releases a seek bar at the given value. */
fun SeekBar.release(value: Int) {
    progress = value
    shadowOf(this).onSeekBarChangeListener.onStopTrackingTouch(this)
    idle()
}

fun drawableId(view: View) = shadowOf(view.background).createdFromResId

/** The views of the screen that holds id: the settings screen's, or the activity's first. */
fun <T : View> MainActivity.settingView(id: Int): T = findViewById<View>(R.id.settingFragment).findViewById(id)

fun <T : View> MainActivity.sheetView(id: Int): T = findViewById<View>(R.id.llBottom).findViewById(id)

/**
 * Runs the frames of the drawer's animation: a device settles it from draw(), which Robolectric
 * does not run on its own.
 */
fun DrawerLayout.settle() = repeat(60) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    computeScroll()
}
