package tfe.mobilesoft.history.illuminati

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.utils.SessionManager
import java.io.File

/**
 * The start: MainActivity through create, start, resume and visible, as the app runs in its host
 * here. startsOnFirstChapter is also the README's start command: it prints the toolbar title and
 * the page URL and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private fun assertShows(activity: MainActivity, title: String, tabs: Int, url: String) {
        assertEquals(title, activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(tabs, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertEquals("file:///android_asset/illuminati/$url", activity.findViewById<WebView>(R.id.webView).url)
    }

    @Test
    fun startsOnFirstChapter() {
        val activity = launch()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        println("page: " + activity.findViewById<WebView>(R.id.webView).url)
        assertShows(activity, "Part 1", 14, "part01/chapter001.html")
    }

    @Test
    fun restoresSavedPartAndPage() {
        SessionManager(RuntimeEnvironment.getApplication()).run {
            setPartLanguage("part03")
            setPageIndex(4)
        }
        assertShows(launch(), "Part 3", 10, "part03/chapter005.html")
    }
}
