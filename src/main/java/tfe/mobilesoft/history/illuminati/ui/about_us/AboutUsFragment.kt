/*
 * Shows the about screen by inflating its layout, with no behaviour beyond BaseFragment.
 */
package tfe.mobilesoft.history.illuminati.ui.about_us

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.ui.BaseFragment

/**
 * About screen: the app's name and what it is.
 */
class AboutUsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }
}
