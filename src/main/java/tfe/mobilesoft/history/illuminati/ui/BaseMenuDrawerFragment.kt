/*
 * Base for drawer-menu fragments that adjust a page's CustomWebview, setting its text zoom and its
 * background and text colours. Defaults come from the view model's SessionManager.
 * toggleBottomSheetBehavior flips the host MainActivity's bottom sheet between expanded and
 * hidden. mViewModel is lateinit, so subclasses must assign it before any callback relies on a
 * default argument.
 */
package tfe.mobilesoft.history.illuminati.ui

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.views.CustomWebview

private const val TAG = "BaseMenuDrawerFrag"

open class BaseMenuDrawerFragment<T : BaseDrawerMenuViewModel> : BaseFragment() {

    protected lateinit var mViewModel: T

    /**
     * Any state other than expanded, collapsed included, opens the sheet fully; under any other
     * activity the call does nothing.
     */
    protected fun toggleBottomSheetBehavior() {
        val activity: Activity? = activity
        if (activity is MainActivity) {
            if (activity.mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * The stored size is offset by 50 to give a zoom percentage, so a stored 50 yields textZoom
     * 100. A call that passes progress explicitly never touches the view model.
     */
    fun onSeekBarStopTrackingTouchCallBack(progress: Int = mViewModel.sessionManager.isWebViewTextSize() + 50) {
        val webView: CustomWebview? = view!!.findViewById<CustomWebview>(R.id.webView)
        // In a layout without an R.id.webView view, the call becomes a no-op.
        webView ?: return

        Logger.d("TAG:$TAG", "onSeekBarFontCallBack progress " + progress)
        webView.settings.textZoom = progress
    }

    /**
     * Applies the same lookup and zoom as onSeekBarStopTrackingTouchCallBack, with the same offset
     * default.
     */
    fun onSeekBarProgressChangedCallBack(progress: Int = mViewModel.sessionManager.isWebViewTextSize() + 50) {
        val webView: CustomWebview? = view!!.findViewById<CustomWebview>(R.id.webView)
        webView ?: return


        Logger.d("TAG:$TAG", "onSeekBarFontCallBack progress " + progress)
        webView.settings.textZoom = progress
    }

    /**
     * The default bgType is the stored background choice. Values 0 to 3 each pick their own
     * colour, and any other value, negative ones included, falls to the last branch.
     */
    fun onChangeBackgroundCallBack(bgType: Int = mViewModel.sessionManager.isWebViewBackground()) {
        Logger.d("TAG:$TAG", "onChangeBackgroundCallBack -> bgType " + bgType)

        // This early return guards the whole when, so without a web view not even the scroll
        // container's background changes.
        val webView: CustomWebview? = view!!.findViewById<CustomWebview>(R.id.webView)
        webView ?: return

        when (bgType) {
            0 -> {
                // Colour lookups need a Context, so a detached fragment skips the background
                // change but still runs the script below.
                context?.let {
                    requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(it, R.color.reading_bg1)
                    requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(it, R.color.reading_bg1))
                }
                // Runs JavaScript in the loaded page to set the body text colour. Cases 0 to 2 use
                // one value, while case 3 and the fallback each use a different one.
                requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
            }
            1 -> {
                context?.let {

                    requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(it, R.color.reading_bg2)
                    requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(it, R.color.reading_bg2))
                }
                requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
            }
            2 -> {
                context?.let {
                    requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(it, R.color.reading_bg3)
                    requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(it, R.color.reading_bg3))
                }
                requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
            }
            3 -> {
                context?.let {
                    requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(it, R.color.reading_bg4)
                    requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(it, R.color.reading_bg4))
                }
                requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#c9caca\");")
            }
            else -> {
                context?.let {
                    requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(it, R.color.reading_bg5)
                    requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(it, R.color.reading_bg5))
                }
                requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#b0b0b0\");")
            }
        }
    }
}
