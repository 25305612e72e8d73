/*
 * Robolectric tests of the options-menu actions (about, send mail, rate), of the network check, of
 * YesNoDialogFragment, of Utils.intent2Activity and of SessionManager's stored values. The network
 * helper changes the active network that the ConnectivityManager shadow reports, so one test can
 * switch connectivity between calls. DialogHost is a small activity that implements the dialog's
 * listener, so the dialog can answer it. It counts the yes answers.
 */
package tfe.mobilesoft.history.illuminati

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.dialogs.YesNoDialogFragment
import tfe.mobilesoft.history.illuminati.utils.SessionManager
import tfe.mobilesoft.history.illuminati.utils.Utils
import tfe.mobilesoft.history.illuminati.utils.isNetworkAvailable

/** A caller of the confirmation dialog, which the first commit leaves to its users. */
class DialogHost : AppCompatActivity(), YesNoDialogFragment.IOnYesNoDialogFragmentInteractionListener {
    /**
     * Counts onClickYes calls; the cancel button must leave it unchanged.
     */
    var yes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme has to be set before super.onCreate, because AppCompatActivity and
        // its dialogs need one.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onClickYes() {
        yes++
    }
}

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private fun network(state: NetworkInfo.State?) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null state clears the active network; any other state installs a WiFi-type network
        // marked available, in that state.
        shadowOf(manager).setActiveNetworkInfo(state?.let {
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, it)
        })
    }

    @Test
    fun aboutShowsTheAppAndUpReturns() {
        val activity = launch()
        activity.chooseMenu(R.id.action_about)
        assertEquals(R.id.nav_about_us, activity.nav().currentDestination!!.id)
        assertEquals("About", activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // The about fragment is found as the nav host's primary navigation fragment. Its root
        // holds the app name as the first child and the description as the second.
        val about = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!.requireView() as ViewGroup
        assertEquals("Illuminati History", (about.getChildAt(0) as TextView).text.toString())
        assertEquals(activity.getString(R.string.about_us_text), (about.getChildAt(1) as TextView).text.toString())
        activity.onSupportNavigateUp()
        idle()
        assertEquals(R.id.nav_reading_page, activity.nav().currentDestination!!.id)
    }

    @Test
    fun sendMailOffersAnEmailToTheFeedbackAddress() {
        val activity = launch()
        activity.chooseMenu(R.id.action_send_mail)
        // Send mail starts a chooser; the mail intent itself is its EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The message/rfc822 type limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("feedback@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Feedback on Illuminati History", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun rateOpensTheStorePageOnlyWithANetwork() {
        val activity = launch()
        network(NetworkInfo.State.CONNECTED)
        activity.chooseMenu(R.id.action_rate_app)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=tfe.mobilesoft.history.illuminati"), store.data)

        network(null)
        activity.chooseMenu(R.id.action_rate_app)
        // Without a network nothing is started, and a snackbar gives the reason.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("No network connection.", activity.snackbarText())
    }

    @Test
    fun theNetworkCheckWantsAConnectedNetwork() {
        val context = RuntimeEnvironment.getApplication()
        network(null)
        assertFalse(context.isNetworkAvailable())
        network(NetworkInfo.State.DISCONNECTED)
        // A network that exists but is not connected counts the same as having no network.
        assertFalse(context.isNetworkAvailable())
        network(NetworkInfo.State.CONNECTED)
        assertTrue(context.isNetworkAvailable())
    }

    private fun showDialog(host: DialogHost): AlertDialog {
        // idle() lets the fragment transaction commit, so the dialog exists before it is fetched.
        YesNoDialogFragment.newInstance(R.string.you_are_not_premium).show(host.supportFragmentManager, "yesNo")
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun theConfirmationDialogAnswersItsHost() {
        val host = Robolectric.buildActivity(DialogHost::class.java).setup().get()
        var dialog = showDialog(host)
        assertEquals("This background is for premium users.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(R.style.alert_dialog, dialog.window!!.attributes.windowAnimations)
        // Only checks that the positive button's text colour is not white.
        assertNotEquals(Color.WHITE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, host.yes)
        // Yes calls the host once and closes the dialog.
        assertFalse(dialog.isShowing)

        dialog = showDialog(host)
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // The count is still 1, so cancel closes the dialog without calling the host.
        assertEquals(1, host.yes)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun intent2ActivityBringsTheActivityForward() {
        val activity = launch()
        Utils.intent2Activity(activity, MainActivity::class.java)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The flags must equal exactly REORDER_TO_FRONT, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.flags)
        assertEquals(R.anim.slide_in_left, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.slide_out_right, shadowOf(activity).pendingTransitionExitAnimationResourceId)
        assertFalse(activity.isFinishing)

        // With no transition and isFinish true, the calling activity is finished.
        Utils.intent2Activity(activity, MainActivity::class.java, isTransition = false, isFinish = true)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSessionKeepsItsDefaultsAndLogoutResetsTheReadingPosition() {
        val app = RuntimeEnvironment.getApplication()
        val session = SessionManager(app)
        assertFalse(session.isLoggedIn())
        assertFalse(session.isPremium())
        assertFalse(session.isClickRateApp())
        // The is... getters return stored values; these are the values a fresh store gives.
        assertEquals(50, session.isWebViewTextSize())
        assertEquals(0, session.isWebViewFont())
        assertEquals(1, session.isWebViewBackground())
        assertEquals("part01", session.isPartLanguage())
        assertEquals(0, session.isPageIndex())

        session.createLoginSession()
        session.setClickRateApp(true)
        session.setWebViewFont(2)
        session.setPartLanguage("part05")
        session.setPageIndex(3)
        assertTrue(session.isLoggedIn())
        // Values are written to the "sessionManager" preferences file, here under the key
        // "PageIndex".
        assertEquals(3, app.getSharedPreferences("sessionManager", Context.MODE_PRIVATE).getInt("PageIndex", -1))

        session.createLogoutSession()
        // A new SessionManager reads from preferences, so this checks what was stored, not what an
        // instance holds in memory: logout resets login, part and page but keeps the rate flag and
        // the font.
        val again = SessionManager(app)
        assertFalse(again.isLoggedIn())
        assertEquals("part01", again.isPartLanguage())
        assertEquals(0, again.isPageIndex())
        assertTrue(again.isClickRateApp())
        assertEquals(2, again.isWebViewFont())
    }
}
