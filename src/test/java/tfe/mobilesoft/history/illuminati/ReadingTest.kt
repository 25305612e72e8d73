package tfe.mobilesoft.history.illuminati

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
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
class ReadingTest {

    /**
     * Chapter counts for parts 1 to 11; part 1 has 14.
     */
    private val chapters = listOf(14, 9, 10, 9, 5, 5, 5, 6, 8, 5, 6)

    private fun MainActivity.url() = findViewById<WebView>(R.id.webView).url
    private fun MainActivity.tabs() = findViewById<TabLayout>(R.id.tabLayout)
    /**
     * The reading position lives in the view model's SessionManager.
     */
    private fun MainActivity.session() = model().mSessionManager
    private fun page(part: Int, chapter: Int) = "file:///android_asset/illuminati/part%02d/chapter%03d.html".format(part, chapter)

    /** The drawer's menu is filled off the main thread: wait for it. */
    private fun MainActivity.menu(): ExpandableListView {
        val list = findViewById<ExpandableListView>(R.id.expandableListView)
        // Polls up to 100 times, 20 ms apart (about 2 s), running pending work each time. It
        // returns even if the menu is still empty, so a slow fill fails in the asserts that
        // follow.
        repeat(100) { if (list.expandableListAdapter == null) { Thread.sleep(20); idle() } }
        return list
    }

    @Test
    fun drawerListsPartsAndOpensTheChosenChapter() {
        val activity = launch()
        val list = activity.menu()
        val adapter = list.expandableListAdapter
        assertEquals((1..11).map { "Part $it" }, (0 until adapter.groupCount).map { adapter.getGroup(it) })
        assertEquals(chapters, (0 until adapter.groupCount).map { adapter.getChildrenCount(it) })
        // Group 1, child 2 is part 2, chapter 3, shown as "Chapter 3" and "Page 3".
        val row = adapter.getChildView(1, 2, false, null, list)
        assertEquals("Chapter 3", row.findViewById<TextView>(R.id.tvName).text)
        assertEquals("Page 3", row.findViewById<TextView>(R.id.tvTitle).text)
        // The group view shows an up arrow when expanded and a down arrow when collapsed.
        val expanded = adapter.getGroupView(0, true, null, list).findViewById<ImageView>(R.id.imgBtnExpand)
        assertEquals(R.drawable.ic_expand_up, shadowOf(expanded.drawable).createdFromResId)
        val collapsed = adapter.getGroupView(0, false, null, list).findViewById<ImageView>(R.id.imgBtnExpand)
        assertEquals(R.drawable.ic_expand_down, shadowOf(collapsed.drawable).createdFromResId)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        list.expandGroup(1)
        // performItemClick takes a flat list position, which the child has only after group 1 is
        // expanded.
        val position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2))
        list.performItemClick(row, position, 2)
        drawer.settle()

        // The part is stored as "part02", and the page index is zero-based, so chapter 3 is stored
        // as 2.
        assertEquals("part02", activity.session().isPartLanguage())
        assertEquals(2, activity.session().isPageIndex())
        assertEquals(page(2, 3), activity.url())
        // Part 2 has 9 chapters, so there are 9 tabs.
        assertEquals(9, activity.tabs().tabCount)
        assertEquals("Page 3", activity.tabs().getTabAt(activity.tabs().selectedTabPosition)!!.text)
        assertEquals("Part 2", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun everyPartLoadsAsManyPagesAsItsMenuGroupUnderItsTitle() {
        val activity = launch()
        val model = activity.model()
        for ((index, count) in chapters.withIndex()) {
            val part = "part%02d".format(index + 1)
            // Opens page 0 of each part in turn.
            model.clickItemMenuDrawer(part, 0)
            activity.setTitleToolBarForReadingPage()
            idle()
            // The loaded URLs must be every chapter of the part, in order.
            assertEquals((1..count).map { page(index + 1, it) }, model.arrayWebViewUrl.value!!.toList())
            assertEquals("Part ${index + 1}", activity.findViewById<Toolbar>(R.id.toolbar).title)
        }
        // An unknown part falls back to the first part's 14 chapters and title.
        model.clickItemMenuDrawer("part99", 0)
        activity.setTitleToolBarForReadingPage()
        idle()
        assertEquals(14, model.arrayWebViewUrl.value!!.size)
        assertEquals("Part 1", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun pagesMoveOneAtATimeWithinThePart() {
        val activity = launch()
        val before = activity.findViewById<View>(R.id.frameLayoutNavigateBefore)
        val next = activity.findViewById<View>(R.id.frameLayoutNavigateNext)
        // The counter is global and is not reset here, so the test counts from whatever value it
        // finds.
        var count = countClickToShowInterstitialAds

        // Before on the first page neither moves nor counts.
        before.tap()
        assertEquals(page(1, 1), activity.url())
        assertEquals(count, countClickToShowInterstitialAds)

        next.tap()
        assertEquals(page(1, 2), activity.url())
        assertEquals(1, activity.session().isPageIndex())
        assertEquals(1, activity.tabs().selectedTabPosition)
        // Each real page move adds one to the interstitial counter.
        assertEquals(++count, countClickToShowInterstitialAds)

        before.tap()
        assertEquals(page(1, 1), activity.url())
        assertEquals(0, activity.session().isPageIndex())
        assertEquals(++count, countClickToShowInterstitialAds)

        // Choosing a tab also counts as a page move; tab 13 is chapter 14.
        activity.tabs().getTabAt(13)!!.select()
        idle()
        assertEquals(page(1, 14), activity.url())
        assertEquals(13, activity.session().isPageIndex())
        assertEquals(++count, countClickToShowInterstitialAds)

        // Next on the last page neither moves nor counts.
        next.tap()
        assertEquals(page(1, 14), activity.url())
        assertEquals(13, activity.session().isPageIndex())
        assertEquals(count, countClickToShowInterstitialAds)
    }

    @Test
    fun leavingRightAfterAPageChangeKeepsTheAppRunning() {
        val activity = launch()
        // The test leaves without idle() right after the page change, and the change is still
        // saved as index 1.
        activity.findViewById<View>(R.id.frameLayoutNavigateNext).performClick()
        activity.nav().navigate(R.id.nav_setting)
        idle()
        assertEquals(R.id.nav_setting, activity.nav().currentDestination!!.id)
        assertEquals(1, activity.session().isPageIndex())

        // Back returns to the reading page at the saved index 1, which is chapter 2 with tab 1
        // selected.
        activity.onBackPressed()
        idle()
        assertEquals(page(1, 2), activity.url())
        assertEquals(1, activity.tabs().selectedTabPosition)
    }

    @Test
    fun fullScreenHidesTabsAndToolbarUntilExit() {
        val activity = launch()
        val full = activity.findViewById<View>(R.id.frameLayoutFullScreen)
        val exit = activity.findViewById<View>(R.id.frameLayoutExitFullScreen)
        val toolbar = activity.findViewById<View>(R.id.toolbar)

        // Full screen hides the tabs, the toolbar and its own button, and shows the exit button;
        // exit reverses all four.
        full.tap()
        assertEquals(View.GONE, activity.tabs().visibility)
        assertEquals(View.GONE, toolbar.visibility)
        assertEquals(View.GONE, full.visibility)
        assertEquals(View.VISIBLE, exit.visibility)

        exit.tap()
        assertEquals(View.VISIBLE, activity.tabs().visibility)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(View.VISIBLE, full.visibility)
        assertEquals(View.GONE, exit.visibility)
    }

    private fun touch(view: View, time: Long, action: Int) {
        // Each event uses its own time as the down time, at a fixed point (100, 100). There is no
        // movement, so no event can count as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, 100f, 0))
    }

    @Test
    fun tapsOnThePageToggleTheSettingsSheet() {
        val activity = launch()
        val web = activity.findViewById<View>(R.id.webView)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.mBottomSheetBehavior.state)

        // A single tap, confirmed once the double-tap time has passed.
        var now = SystemClock.uptimeMillis()
        touch(web, now, MotionEvent.ACTION_DOWN)
        touch(web, now + 50, MotionEvent.ACTION_UP)
        // Once the confirmation runs, the single tap expands the settings sheet.
        idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.mBottomSheetBehavior.state)

        // A double tap.
        now = SystemClock.uptimeMillis()
        touch(web, now, MotionEvent.ACTION_DOWN)
        touch(web, now + 50, MotionEvent.ACTION_UP)
        // The second down comes 100 ms after the first up, inside the double-tap window, and the
        // double tap hides the sheet again.
        touch(web, now + 150, MotionEvent.ACTION_DOWN)
        touch(web, now + 200, MotionEvent.ACTION_UP)
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.mBottomSheetBehavior.state)
    }

    @Test
    fun backClosesTheOpenDrawerBeforeLeaving() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // The first back only closes the open drawer, and the activity keeps running.
        activity.onBackPressed()
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)

        // With the drawer closed, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
