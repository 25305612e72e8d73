/*
 * Drives MainActivity under Robolectric through its reading settings, whose font-size seek bar and
 * background swatches exist both in the bottom sheet and on the settings screen. The first tests
 * check that a change made in either place is stored in the session manager, applied to the page
 * and shown in the other place, and that a second launch within a test reads the stored values
 * back. The last test checks what opening settings does to the toolbar, drawer and bottom sheet,
 * and what navigating up undoes.
 */
package tfe.mobilesoft.history.illuminati

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tfe.mobilesoft.history.illuminati.activitys.MainActivity

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Swatch ids and colours are aligned by index, so index i here matches colors[i] below, and
     * assertBackground relies on that pairing.
     */
    private val swatches = listOf(R.id.llBg1, R.id.llBg2, R.id.llBg3, R.id.llBg4, R.id.llBg5)
    private val colors = listOf(R.color.reading_bg1, R.color.reading_bg2, R.color.reading_bg3, R.color.reading_bg4, R.color.reading_bg5)

    private fun MainActivity.web() = findViewById<WebView>(R.id.webView)

    /** Swatch `selected` (0..4) is marked in the view group, and the page shows its colour. */
    private fun assertBackground(activity: MainActivity, selected: Int, root: View = activity.findViewById(R.id.llBottom)) {
        // Exactly one swatch, the selected one, must carry the selected circle, so a mark left
        // behind on the previous swatch also fails.
        swatches.forEachIndexed { i, id ->
            val expected = if (i == selected) R.drawable.shape_circle_selected else R.drawable.shape_circle_normal
            assertEquals(expected, drawableId(root.findViewById(id)))
        }
        // colors[selected] throws IndexOutOfBoundsException for any index outside 0..4.
        val color = ContextCompat.getColor(activity, colors[selected])
        // The page colour is compared only on the reading page; on the settings screen only the
        // swatch marks are checked.
        if (activity.nav().currentDestination!!.id == R.id.nav_reading_page) {
            assertEquals(color, shadowOf(activity.web()).backgroundColor)
            // The colour must reach both the WebView and the fragment root, and the cast fails if
            // that background is not a ColorDrawable.
            assertEquals(color, (activity.findViewById<View>(R.id.fragment_reading_page).background as ColorDrawable).color)
        }
    }

    @Test
    fun fontSizeIsSavedAppliedAndRestored() {
        var activity = launch()
        // Defaults: a stored size of 50 gives a textZoom of 100.
        assertEquals(50, activity.model().mSessionManager.isWebViewTextSize())
        assertEquals(100, activity.web().settings.textZoom)

        activity.sheetView<SeekBar>(R.id.seekBarFontSize).release(30)
        assertEquals(30, activity.model().mSessionManager.isWebViewTextSize())
        // 30 gives 80 here and 70 gives 120 below, so in these three cases textZoom equals the
        // stored size plus 50.
        assertEquals(80, activity.web().settings.textZoom)

        activity.chooseMenu(R.id.action_settings)
        assertEquals(30, activity.settingView<SeekBar>(R.id.seekBarFontSize).progress)
        // Moving the settings screen's bar to 70 must also move the bottom sheet's bar.
        activity.settingView<SeekBar>(R.id.seekBarFontSize).release(70)
        assertEquals(70, activity.sheetView<SeekBar>(R.id.seekBarFontSize).progress)

        // A fresh launch reads 70 back from storage and applies it as a textZoom of 120.
        activity = launch()
        assertEquals(70, activity.sheetView<SeekBar>(R.id.seekBarFontSize).progress)
        assertEquals(120, activity.web().settings.textZoom)
    }

    @Test
    fun freeSwatchesApplyAndPremiumOnesRefuse() {
        val activity = launch()
        // Index 1 (llBg2) is the stored default.
        assertEquals(1, activity.model().mSessionManager.isWebViewBackground())
        assertBackground(activity, 1)

        activity.sheetView<View>(R.id.llBg1).tap()
        assertEquals(0, activity.model().mSessionManager.isWebViewBackground())
        assertBackground(activity, 0)

        // llBg3 is refused with a snackbar, and neither the stored index nor the marks change.
        // After resetProcessState the billing stub owns nothing.
        activity.sheetView<View>(R.id.llBg3).tap()
        assertEquals("This background is for premium users.", activity.snackbarText())
        assertBackground(activity, 0)

        activity.chooseMenu(R.id.action_settings)
        // Swatches are looked up under the settings fragment, because the sheet holds views with
        // the same ids.
        val settings = activity.findViewById<View>(R.id.settingFragment)
        assertBackground(activity, 0, settings)
        activity.settingView<View>(R.id.llBg2).tap()
        assertEquals(1, activity.model().mSessionManager.isWebViewBackground())
        assertBackground(activity, 1, settings)
        // llBg5 is refused on the settings screen as well, so the index stays 1.
        activity.settingView<View>(R.id.llBg5).tap()
        assertEquals(1, activity.model().mSessionManager.isWebViewBackground())
        assertBackground(activity, 1, settings)
    }

    @Test
    fun anUnknownBackgroundShowsTheLastSwatch() {
        val activity = launch()
        // 7 is past the fifth swatch, so the screen must fall back to the last index, 4. idle runs
        // what the change posts before the check.
        activity.model().onBackgroundChanged(7)
        idle()
        assertBackground(activity, 4)
    }

    @Test
    fun settingsScreenPinsTheToolbarAndLocksTheDrawer() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The sheet is expanded first, so the hidden state checked below must come from opening
        // settings.
        activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        idle()

        activity.chooseMenu(R.id.action_settings)
        assertEquals(R.id.nav_setting, activity.nav().currentDestination!!.id)
        assertEquals("Settings", toolbar.title)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        // Scroll flags of 0 mean the toolbar does not scroll away with the content.
        assertEquals(0, (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.mBottomSheetBehavior.state)

        // Choosing settings while already on it must not push a new entry, so the current back
        // stack entry stays the same.
        val entry = activity.nav().currentBackStackEntry
        activity.chooseMenu(R.id.action_settings)
        assertEquals(entry, activity.nav().currentBackStackEntry)

        // Navigating up restores the title, drawer lock and scroll flags. Whether the sheet
        // reappears is not checked.
        activity.onSupportNavigateUp()
        idle()
        assertEquals(R.id.nav_reading_page, activity.nav().currentDestination!!.id)
        assertEquals("Part 1", toolbar.title)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        assertNotEquals(0, (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags)
    }
}
