// Stand-in for the kotlin-android-extensions compiler plugin (kotlinx.android.synthetic), which
// works only with Kotlin 1.7: the views of layout/activity_main that MainActivity reads. Like the
// plugin, each view is looked up once per activity and cached, so a fragment's view with the same id
// found later does not replace it.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import tfe.mobilesoft.history.illuminati.R
import java.util.WeakHashMap

private val caches = WeakHashMap<Activity, HashMap<Int, View>>()

@Suppress("UNCHECKED_CAST")
private fun <T : View> Activity.cached(id: Int): T =
    caches.getOrPut(this) { HashMap() }.getOrPut(id) { findViewById(id) } as T

val Activity.toolbar: Toolbar get() = cached(R.id.toolbar)
val Activity.drawer_layout: DrawerLayout get() = cached(R.id.drawer_layout)
val Activity.nav_view: NavigationView get() = cached(R.id.nav_view)
val Activity.expandableListView: ExpandableListView get() = cached(R.id.expandableListView)
val Activity.seekBarFontSize: SeekBar get() = cached(R.id.seekBarFontSize)
val Activity.llBg1: LinearLayout get() = cached(R.id.llBg1)
val Activity.llBg2: LinearLayout get() = cached(R.id.llBg2)
val Activity.llBg3: LinearLayout get() = cached(R.id.llBg3)
val Activity.llBg4: LinearLayout get() = cached(R.id.llBg4)
val Activity.llBg5: LinearLayout get() = cached(R.id.llBg5)
val Activity.activityMain: View get() = cached(R.id.activityMain)
