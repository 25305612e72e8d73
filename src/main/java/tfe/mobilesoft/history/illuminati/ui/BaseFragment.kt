/*
 * Common fragment base that provides a last-click-time field for subclasses and a helper attaching
 * one click listener to many views.
 */
package tfe.mobilesoft.history.illuminati.ui

import android.view.View
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    // Manage double clicks
    protected var mLastClickTime: Long = 0

    protected fun View.OnClickListener.listenToViews(
            vararg views: View
    ) {
        for (view in views) {
            view.setOnClickListener(this)
        }
    }
}
