/*
 * Shows a chapter as a series of web pages in a WebView, with one tab per page, previous and next
 * buttons, a full-screen toggle and a premium purchase button. The shared activity ViewModel is
 * the hub: tabs and buttons write the page index to it and to mSessionManager, and the pageIndex
 * observer loads that page's URL, keeps the selected tab in step and counts the change towards
 * interstitial ads. Background and font settings are read from mSessionManager and applied again
 * after every page load, because each new document starts without the injected text color. The
 * inflated view is cached in mView and reused across view recreations, so listeners on it are
 * cleared or replaced rather than stacked. Billing LiveData decides whether the banner ad and
 * premium button show.
 */
package tfe.mobilesoft.history.illuminati.ui.reading_page

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.activitys.MainViewModel
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.AugmentedSkuDetails
import tfe.mobilesoft.history.illuminati.ui.BaseAdsBannerFragment
import tfe.mobilesoft.history.illuminati.utils.INTERSTITIAL_ADS
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.utils.countClickToShowInterstitialAds
import tfe.mobilesoft.history.illuminati.utils.delayClick
import tfe.mobilesoft.history.illuminati.views.CustomWebview

private const val TAG = "ReadingPage"

class ReadingPageFragment : BaseAdsBannerFragment(), CustomWebview.TouchListener, View.OnClickListener{

    /**
     * Scoped to the activity, so this fragment and any other fragment of the same activity share
     * one MainViewModel instance and see the same page index, URL list and setting events.
     */
    internal val mShareViewModel: MainViewModel by activityViewModels()
    /**
     * Set once by onCreateView and not cleared in this class, so it still points at the old
     * hierarchy after onDestroyView and is handed back the next time the view is created.
     */
    private var mView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("TAG:$TAG", "onCreate")
    }

    /**
     * Reuse the previously inflated view if there is one
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView != null) {
            return mView
        }
        mView = inflater.inflate(R.layout.fragment_reading_page, container, false)
        return mView
    }

    /**
     * View components are inflated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("TAG:$TAG", "onViewCreated")

        // mAdView is inherited from BaseAdsBannerFragment; updateUIForProVersion shows or hides it
        // by premium state.
        mAdView = view.findViewById(R.id.adView)

        // Let’s allow javascript
        requireView().findViewById<CustomWebview>(R.id.webView).run {
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // Render priority is applied only below API 18 (Jelly Bean MR2).
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            }
            // With LOAD_NO_CACHE, pages are fetched from the network rather than from the HTTP
            // cache.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.setAppCacheEnabled(true)

            settings.loadsImagesAutomatically = true
            settings.setGeolocationEnabled(false)
            settings.setNeedInitialFocus(false)

            // HTML5 API flags
            settings.domStorageEnabled = true
            // On API 21 and above, pages served over HTTPS may still load HTTP resources.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // Only set below API 26, where saving form data still has an effect.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) settings.saveFormData = false
        }

        // Init Tabs Layout
        requireView().findViewById<TabLayout>(R.id.tabLayout).run {
            isSmoothScrollingEnabled = true
        }

        // initial loading for the tabs and content of the chapter
        mShareViewModel.loadTabAndContentForReadingPage()
    }

    /**
     * Wire up click listeners and LiveData observers
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.d("TAG:$TAG", "onActivityCreated")

        // The five views passed here are exactly the ids that onClick handles.
        listenToViews(
            requireView().findViewById(R.id.frameLayoutNavigateBefore),
            requireView().findViewById(R.id.frameLayoutNavigateNext),
            requireView().findViewById(R.id.btnGoPremium),
            requireView().findViewById(R.id.frameLayoutFullScreen),
            requireView().findViewById(R.id.frameLayoutExitFullScreen)
        )

        // The emitted value is ignored: the callback uses its default argument, which reads the
        // stored background from mSessionManager.
        mShareViewModel.backgroundChanged.observe(viewLifecycleOwner, Observer {
            onChangeBackgroundCallBack()
        })

        // As with the background, the emitted size is ignored and the default argument reads the
        // stored text size from mSessionManager.
        mShareViewModel.fontSizeChanged.observe(viewLifecycleOwner, Observer {
            onSeekBarStopTrackingTouchCallBack()
        })

        mShareViewModel.pageIndex.observe(viewLifecycleOwner, object: Observer<Int>{
            override fun onChanged(index: Int) {

                // No URL list yet means there is nothing to load for this index.
                if(mShareViewModel.arrayWebViewUrl.value == null) return
                // Skips reloading when the WebView already shows the URL for this index. This
                // check also ends the round trip where selecting a tab below calls setPageIndex
                // with the same index.
                if(requireView().findViewById<CustomWebview>(R.id.webView).url == mShareViewModel.arrayWebViewUrl.value!![index]) return

                // Any exception during the load, ad counting or tab sync is swallowed, so a failed
                // page change leaves the screen as it was.
                try{
                    requireView().findViewById<CustomWebview>(R.id.webView).run {

                        removeAllViewsInLayout()
                        removeAllViews()
                        requestLayout()

                        loadUrl(mShareViewModel.arrayWebViewUrl.value!![index])

                        // Each finished page load reapplies the stored background, text color and
                        // text zoom, since the color is set through JavaScript on the previous
                        // document's body and a new page starts without it.
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                onChangeBackgroundCallBack()
                                onSeekBarStopTrackingTouchCallBack()
                                super.onPageFinished(view, url)
                            }
                        }
                    }

                    // Count page changes towards showing an interstitial ad
                    countClickToShowInterstitialAds = countClickToShowInterstitialAds + 1
                    // The counter is increased before this call, so any read of it inside
                    // doDisplayInterstitialAds already includes this page change.
                    mShareViewModel.doDisplayInterstitialAds(INTERSTITIAL_ADS.SWIPE_READING_PAGE)

                    val pos = requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
                    // When the index came from the buttons rather than the tabs, the matching tab
                    // is selected after 200 ms; for example, going from page 2 to 3 with Next
                    // selects the tab labelled Page 3, whose listener then sets the same index
                    // again.
                    if(index != pos){
                        requireView().findViewById<TabLayout>(R.id.tabLayout).postDelayed({
                            // The cached view outlives onDestroyView, so this still runs after the
                            // user has left the screen.
                            mView?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)?.run {
                                select()
                            }
                        }, 200)
                    }
                }catch (e: Exception){
                }
            }
        })

        // Rebuilds the tabs only when the number of pages changes; setUpTabLayout returns early
        // when the count already matches.
        mShareViewModel.arrayWebViewUrl.observe(viewLifecycleOwner, Observer{ result ->
            setUpTabLayout(requireView().findViewById<TabLayout>(R.id.tabLayout), result.size)
        })

        /**
         * Billing Repository
         */
        mBillingViewModel.premiumCarLiveData.observe(viewLifecycleOwner, Observer { premiumCar ->
            Logger.d("TAG:$TAG", "mBillingViewModel.premiumCarLiveData.observe")
            // A null premium item counts as not entitled, so ads and the premium button stay
            // visible.
            if (null != premiumCar) updateUIForProVersion(premiumCar.entitled) else updateUIForProVersion(false)
        })
        mBillingViewModel.inappSkuDetailsListLiveData.observe(viewLifecycleOwner, Observer { premiumList -> })

        // Selecting a tab moves to that page. The cached view keeps the listener of the last
        // time, so it is cleared first.
        requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        // Tab selections are the path from the tabs into the ViewModel; the pageIndex observer
        // above does the actual loading.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                Logger.d("TAG:$TAG", "onTabSelected1")
                tab?.run{
                    // Rebuilding the tabs selects the first new tab, which arrives here with
                    // position 0; a tab changes the page only while mChangePageIndex holds a
                    // value.
                    if(mShareViewModel.mChangePageIndex.value == null) return

                    Logger.d("TAG:$TAG", "onTabSelected2 -> pos = ${this.position} ")
                    mShareViewModel.setPageIndex(this.position)
                    // The index is written to both the ViewModel and mSessionManager, so the
                    // chosen page is kept in the session as well as shown.
                    mShareViewModel.mSessionManager.setPageIndex(this.position)
                }
            }
        })

        // set Object that listens to customsWebViews touches and scrolls
        requireView().findViewById<CustomWebview>(R.id.webView).setTouchListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Set the fragment to a state which is not associated with an activity instance
     */
    override fun onDetach() {
        super.onDetach()
        Logger.d("TAG:$TAG", "onDetach")
        // The cached view outlives the fragment's attachment, so its WebView is told to stop
        // sending taps and swipes to this fragment.
        mView?.findViewById<CustomWebview>(R.id.webView)?.setTouchListener(null)
    }

    override fun onDoubleTap() {
        // A double tap and a single tap both toggle the bottom sheet.
        toggleBottomSheetBehavior()
    }

    override fun onSingleTapConfirmed() {
        toggleBottomSheetBehavior()
    }

    override fun onSwipePrevious() {
        // Empty
    }

    override fun onSwipeNext() {
        // Empty
    }

    /**
     * Runs on every premium LiveData emission; the non-premium branch calls initBannerAds each
     * time it runs.
     */
    override fun updateUIForProVersion(isProVersion: Boolean) {
        if(isProVersion){
            mAdView?.run {
                visibility = View.GONE
            }
            requireView().findViewById<AppCompatButton>(R.id.btnGoPremium).run {
                visibility = View.GONE
            }
        }
        else{
            mAdView?.run {
                visibility = View.VISIBLE
            }
            initBannerAds()
            requireView().findViewById<AppCompatButton>(R.id.btnGoPremium).run {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        Logger.d("TAG:$TAG", "onDestroy")
        super.onDestroy()
    }

    /**
     * Called when the View previously created by onCreateView() has been
     * detached from the fragment.
     */
    override fun onDestroyView() {
        Logger.d("TAG:$TAG", "onDestroyView")
        super.onDestroyView()
        mShareViewModel.pageIndex.removeObserver(DestroyViewPageIndexObserver)
        mShareViewModel.backgroundChanged.removeObserver(DestroyViewBackgroundObserver)
        mShareViewModel.fontSizeChanged.removeObserver(DestroyViewFontSizeObserver)
        mShareViewModel.arrayWebViewUrl.removeObserver(DestroyViewWebViewUrlObserver)
    }

    /**
     * Handles clicks on the page navigation, premium and full screen buttons
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.frameLayoutNavigateBefore -> {
                if(mShareViewModel.pageIndex.value == null) return
                // Index 0 or below has no previous page, so the click does nothing.
                if(mShareViewModel.pageIndex.value != null && mShareViewModel.pageIndex.value!! < 1 ) return

                mShareViewModel.setPageIndex(mShareViewModel.pageIndex.value!! - 1)
                mShareViewModel.mSessionManager.setPageIndex(mShareViewModel.pageIndex.value!!)
            }
            R.id.frameLayoutNavigateNext -> {
                if(mShareViewModel.pageIndex.value == null) return
                // Stops at the last page: with five URLs the last index is 4, so Next does nothing
                // when pageIndex is 4.
                if(mShareViewModel.pageIndex.value == (mShareViewModel.arrayWebViewUrl.value!!.size - 1)) return

                mShareViewModel.setPageIndex(mShareViewModel.pageIndex.value!! + 1)
                mShareViewModel.mSessionManager.setPageIndex(mShareViewModel.pageIndex.value!!)
            }
            R.id.btnGoPremium -> {
                // mLastClickTime is shared by the premium and both full-screen buttons, so a click
                // on any of them within delayClick of the previous one is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < delayClick) return
                mLastClickTime = SystemClock.elapsedRealtime()

                try {
                    // An entitled user only gets a notice; otherwise, or when the premium state is
                    // unknown, the first SKU in the list is offered for purchase.
                    if(mBillingViewModel.premiumCarLiveData.value != null){
                        if(mBillingViewModel.premiumCarLiveData.value!!.entitled){
                            Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page), R.string.you_are_premium, Snackbar.LENGTH_SHORT).show()
                        }
                        else{
                            // An empty SKU list makes [0] throw, and the catch below shows the
                            // purchase-issue message instead.
                            if (mBillingViewModel.inappSkuDetailsListLiveData.value != null) onPurchasePremium(mBillingViewModel.inappSkuDetailsListLiveData.value!![0])
                            else Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page), R.string.your_in_app_purchase_issue, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        if (mBillingViewModel.inappSkuDetailsListLiveData.value != null) onPurchasePremium(mBillingViewModel.inappSkuDetailsListLiveData.value!![0])
                        else Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page), R.string.your_in_app_purchase_issue, Snackbar.LENGTH_SHORT).show()
                    }
                }catch (e: Exception){
                    Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page), R.string.your_in_app_purchase_issue, Snackbar.LENGTH_SHORT).show()
                }
            }
            // Restores the tabs and the activity toolbar and swaps which of the two full-screen
            // frames is visible, so only one of them shows at a time.
            R.id.frameLayoutExitFullScreen -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < delayClick) return
                mLastClickTime = SystemClock.elapsedRealtime()

                requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                requireActivity().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE

                requireView().findViewById<FrameLayout>(R.id.frameLayoutFullScreen).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.frameLayoutExitFullScreen).visibility = View.GONE

                (requireActivity() as MainActivity).enableLayoutBehaviour()
            }
            // Hides the tabs and the activity toolbar, shows the exit frame in place of the
            // full-screen frame, and hands layout control to MainActivity through
            // disableLayoutBehaviour.
            R.id.frameLayoutFullScreen -> {
                if (SystemClock.elapsedRealtime() - mLastClickTime < delayClick) return
                mLastClickTime = SystemClock.elapsedRealtime()

                requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
                requireActivity().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

                requireView().findViewById<FrameLayout>(R.id.frameLayoutFullScreen).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.frameLayoutExitFullScreen).visibility = View.VISIBLE

                (requireActivity() as MainActivity).disableLayoutBehaviour()
            }
        }
    }

    /**
     * Tab labels are one-based: size 3 gives Page 1, Page 2 and Page 3 for positions 0 to 2. A
     * matching count returns without rebuilding, which keeps the current selection; size 0 clears
     * all tabs unless there are none already.
     */
    private fun setUpTabLayout(tabLayout: TabLayout, size: Int){

        if(tabLayout.tabCount == size) return

        tabLayout.removeAllTabs()

        // Init Tabs Layout
        for (i in 0 until size){
            tabLayout.addTab(
                tabLayout.newTab().setText("Page ${i+1}")
            )
        }
    }

    /**
     * Toggle the bottom sheet: hide it when it is expanded,
     * otherwise expand it
     */
    private fun toggleBottomSheetBehavior() {
        // Does nothing when the fragment has no activity or the host is not a MainActivity. Any
        // state other than expanded, such as collapsed or hidden, leads to expanded.
        val activity = activity
        if (activity is MainActivity) {
            if (activity.mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Accessibility
     */
    fun onSeekBarStopTrackingTouchCallBack(progress: Int = 50 + mShareViewModel.mSessionManager.isWebViewTextSize()) {
        // Returns when the fragment has no view, so requireView below never runs outside the view
        // lifecycle; this matters because onPageFinished can call it late.
        if(view?.findViewById<CustomWebview>(R.id.webView) == null) return
        requireView().findViewById<CustomWebview>(R.id.webView).run {
            settings.textZoom = progress
        }
    }

    /**
     * Accessibility
     */
    private fun onSeekBarProgressChangedCallBack(progress: Int = 50 + mShareViewModel.mSessionManager.isWebViewTextSize()) {
        if(view?.findViewById<CustomWebview>(R.id.webView) == null) return

        // By default the progress start from 0 so I add 50 to have a minimum
        // value for the font size
        Logger.d("TAG:$TAG", "onSeekBarFontCallBack progress $progress")

        requireView().findViewById<CustomWebview>(R.id.webView).run {
            settings.textZoom = progress
        }
    }

    /**
     * Accessibility
     */
    fun onChangeBackgroundCallBack(bgType: Int = mShareViewModel.mSessionManager.isWebViewBackground()) {
        // Same guard as the text zoom callback, since this also runs from onPageFinished.
        if(view?.findViewById<CustomWebview>(R.id.webView) == null) return

        when(bgType){
            0 -> {
                requireView().findViewById<CustomWebview>(R.id.webView).run {
                    this@ReadingPageFragment.context?.run {
                        requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(this, R.color.reading_bg1)
                        requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.reading_bg1))
                    }
                    requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
                }
            }
            1 -> {
                requireView().findViewById<CustomWebview>(R.id.webView).run {
                    this@ReadingPageFragment.context?.run {
                        requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(this, R.color.reading_bg2)
                        requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.reading_bg2))
                    }
                    requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
                }
            }
            2 -> {
                requireView().findViewById<CustomWebview>(R.id.webView).run {
                    this@ReadingPageFragment.context?.run {
                        requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(this, R.color.reading_bg3)
                        requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.reading_bg3))
                    }
                    requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#000000\");")
                }
            }
            3 -> {
                requireView().findViewById<CustomWebview>(R.id.webView).run {
                    this@ReadingPageFragment.context?.run {
                        requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(this, R.color.reading_bg4)
                        requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.reading_bg4))
                    }
                    // This background uses light grey text instead of the black used by the first
                    // three cases.
                    requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#c9caca\");")
                }
            }
            else -> {
                requireView().findViewById<CustomWebview>(R.id.webView).run {
                    this@ReadingPageFragment.context?.run {
                        requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page).background = ContextCompat.getDrawable(this, R.color.reading_bg5)
                        requireView().findViewById<CustomWebview>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, R.color.reading_bg5))
                    }
                    // The fallback background uses a darker grey text than the case 3 background.
                    requireView().findViewById<CustomWebview>(R.id.webView).loadUrl("javascript:document.body.style.setProperty(\"color\", \"#b0b0b0\");")
                }
            }
        }
    }

    /**
     * Any exception thrown while starting the billing flow is reported to the user as the
     * purchase-issue message instead of crashing.
     */
    private fun onPurchasePremium(item: AugmentedSkuDetails){
        try {
            mBillingViewModel.makePurchase(requireActivity(), item)
        }catch (e: Exception){
            Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.fragment_reading_page), R.string.your_in_app_purchase_issue, Snackbar.LENGTH_SHORT).show()
        }
    }
}
