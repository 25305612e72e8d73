/*
 * Hosts the reading screen: a navigation drawer with an expandable part list, a bottom sheet with
 * font size and background circles, and a toolbar menu for settings, about, mail and rating.
 * MainViewModel drives most of it through LiveData: the drawer data, font size, selected
 * background and interstitial triggers are observed in onCreate and pushed into views, while
 * drawer clicks, seek bar releases, circle taps and menu items are sent back to it. A destination
 * listener reconfigures drawer lock, toolbar scrolling and title whenever navigation lands on the
 * reading page or settings. The billing view model decides whether interstitials are set up, and
 * an ad close listener finishes the action that was waiting on the ad.
 */
package tfe.mobilesoft.history.illuminati.activitys

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_main.*
import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.adapters.ExpandableListAdapter
import tfe.mobilesoft.history.illuminati.utils.INTERSTITIAL_ADS
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.utils.arrayTitleIlluminatiHistory
import tfe.mobilesoft.history.illuminati.utils.countClickToShowInterstitialAds
import tfe.mobilesoft.history.illuminati.utils.isNetworkAvailable
import tfe.mobilesoft.history.illuminati.utils.limitShowInterstitial

class MainActivity : BaseAdsActivity(), View.OnClickListener {

    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Activity-scoped view model, internal rather than private so code elsewhere in the module can
     * reach it through this activity.
     */
    internal val mViewModel by viewModels<MainViewModel>()
    private val mBillingViewModel by viewModels<BillingViewModel>()

    private lateinit var mExpandableListAdapter: ExpandableListAdapter

    /**
     * Assumes the first fragment in the support fragment manager is the NavHostFragment; any other
     * first fragment makes the cast throw on first access.
     */
    private val mNavigationHost: NavHostFragment by lazy {
        supportFragmentManager.fragments.first() as NavHostFragment
    }

    /**
     * Lazy so the lookup of llBottom happens on first use, which must come after setContentView in
     * onCreate.
     */
    val mBottomSheetBehavior: BottomSheetBehavior<ConstraintLayout> by lazy {
        BottomSheetBehavior.from(findViewById(R.id.llBottom))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // The sheet starts hidden on every creation, including after recreation.
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        val navController = findNavController(R.id.nav_host_fragment)

        // Only nav_reading_page is top level, so up shows the drawer toggle there and a back arrow
        // elsewhere; the fallback returning false lets onSupportNavigateUp fall through to super.
        appBarConfiguration = AppBarConfiguration(setOf(R.id.nav_reading_page),
            drawerLayout = drawer_layout,
            fallbackOnNavigateUpListener = { false })

        setupActionBarWithNavController(navController, appBarConfiguration)

        nav_view.setupWithNavController(navController)

        // Each emission rebuilds the adapter and reattaches the child click listener; map keys
        // become the group titles in the map's iteration order.
        mViewModel.mDataMenuDrawer.observe(this, Observer {
            val listMenuTitleDrawer = it.keys.toList()
            Logger.d("TAG:MainAtv", "mViewModel.mDataMenuDrawer $listMenuTitleDrawer")
            mExpandableListAdapter = ExpandableListAdapter(this, listMenuTitleDrawer, it)
            expandableListView.setAdapter(mExpandableListAdapter)

            expandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                // Group keys are "part01", "part02", ...
                mViewModel.clickItemMenuDrawer(
                    "part" + String.format("%02d", groupPosition + 1),
                    childPosition)
                // Worked example: groupPosition 11 formats to "part12", which clickItemMenuDrawer
                // receives with the child index before the title is refreshed.
                setTitleToolBarForReadingPage()
                // Closing is deferred 200 ms so it runs after this click handler has returned.
                drawer_layout.postDelayed({
                    drawer_layout.closeDrawer(GravityCompat.START, true)
                }, 200L)
                // Returning true marks the child click as handled.
                true
            }
        })

        // The seek bar listener reports only on release, so setting progress here does not feed
        // the value back into the view model.
        mViewModel.fontSizeChanged.observe(this, Observer {
            seekBarFontSize.progress = it
        })

        mViewModel.backgroundChanged.observe(this, Observer {
            // Exactly one circle is marked selected: values 0 to 3 pick circles 1 to 4, and any
            // other value, including 4 or out of range, picks circle 5.
            when (it) {
                0 -> {
                    llBg1.setBackgroundResource(R.drawable.shape_circle_selected)
                    llBg2.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg3.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg4.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg5.setBackgroundResource(R.drawable.shape_circle_normal)
                }
                1 -> {
                    llBg1.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg2.setBackgroundResource(R.drawable.shape_circle_selected)
                    llBg3.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg4.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg5.setBackgroundResource(R.drawable.shape_circle_normal)
                }
                2 -> {
                    llBg1.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg2.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg3.setBackgroundResource(R.drawable.shape_circle_selected)
                    llBg4.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg5.setBackgroundResource(R.drawable.shape_circle_normal)
                }
                3 -> {
                    llBg1.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg2.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg3.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg4.setBackgroundResource(R.drawable.shape_circle_selected)
                    llBg5.setBackgroundResource(R.drawable.shape_circle_normal)
                }
                else -> {
                    llBg1.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg2.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg3.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg4.setBackgroundResource(R.drawable.shape_circle_normal)
                    llBg5.setBackgroundResource(R.drawable.shape_circle_selected)
                }
            }
        })

        // The emitted value is ignored; mTypeInterstitialAd decides what happens.
        mViewModel.mShowInterstitialAd.observe(this, Observer {
            when(mViewModel.mTypeInterstitialAd){
                INTERSTITIAL_ADS.SWIPE_READING_PAGE -> {
                    // The swipe case shows an ad only once countClickToShowInterstitialAds has
                    // reached limitShowInterstitial and an ad is loaded; onAdClosed resets the
                    // counter.
                    if(countClickToShowInterstitialAds >= limitShowInterstitial && mInterstitialAd != null){
                        if (mInterstitialAd?.isLoaded!!) {
                            mInterstitialAd?.show()
                        }
                    }
                }
                INTERSTITIAL_ADS.DIRECT_SETTING_SCREEN -> {
                    var isInterstitialAdVisible = false
                    if(mInterstitialAd != null){
                        if (mInterstitialAd?.isLoaded!!) {
                            mInterstitialAd?.show()
                            isInterstitialAdVisible = true
                        }
                    }
                    // With no ad shown, settings opens at once; when an ad was shown, onAdClosed
                    // performs the same navigation instead.
                    if(!isInterstitialAdVisible){
                        findNavController(R.id.nav_host_fragment).navigate(R.id.nav_setting)
                    }

                }
                else -> {

                }
            }

        })

        // Only the reading page and settings change drawer lock, scrolling and title; any other
        // destination keeps whatever state the last of these two set.
        navController.addOnDestinationChangedListener { controller: NavController, destination: NavDestination, _ ->
            when (destination.id) {
                R.id.nav_reading_page -> {
                    val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                    // Logged only.
                    val backStackEntryCount = nav?.childFragmentManager?.backStackEntryCount

                    Logger.d("TAG:MainAtv",
                        "addOnDestinationChangedListener -> nav_reading_page backStackEntryCount $backStackEntryCount")

                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                    enableLayoutBehaviour()
                    setFlagScrollForToolBar(true)

                    setTitleToolBarForReadingPage()
                }
                R.id.nav_setting -> {
                    val nav = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                    // Holds the child fragment count rather than a back stack count; it is only
                    // logged.
                    val backStackEntryCount = nav?.childFragmentManager?.fragments?.size

                    Logger.d("TAG:MainAtv",
                        "addOnDestinationChangedListener -> nav_setting backStackEntryCount $backStackEntryCount ")

                    // Locked closed so the drawer cannot be swiped open on settings.
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    toolbar.setTitle(R.string.setting)

                    enableLayoutBehaviour()
                    setFlagScrollForToolBar(false)

                    // Only a fully expanded sheet is hidden; other sheet states are left
                    // unchanged.
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
            }
        }

        seekBarFontSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Only the release reports progress, so dragging sends one value to the view model
            // instead of one per step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    mViewModel.onSeekBarStopTrackingTouch(it.progress)
                }
            }
        })

        val views: Array<View> =
            arrayOf(llBg1, llBg2, llBg3, llBg4, llBg5, toolbar)
        this.listenToViews(this, views)

        // A null value is treated the same as not entitled, so ads are set up until billing data
        // says otherwise. An entitled value clears mInterstitialAd, after which the swipe case
        // never shows an ad and the settings case always navigates directly. Each non-entitled
        // emission repeats the setup and the listener.
        mBillingViewModel.premiumCarLiveData.observe(this, Observer { pc ->
            Logger.d("TAG:MainAtv", "mBillingViewModel.premiumCarLiveData.observer")
            if (pc != null) {
                if (pc.entitled) {
                    mInterstitialAd = null
                } else {
                    initInterstitialAds()
                    interstitialAdListener()
                }
            } else {
                initInterstitialAds()
                interstitialAdListener()
            }
        })

        mBillingViewModel.inappSkuDetailsListLiveData.observe(this, Observer {
        })
    }

    /**
     * Installs the close handling on whatever ad mInterstitialAd holds at call time; with null
     * nothing is attached.
     */
    private fun interstitialAdListener() {
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                when(mViewModel.mTypeInterstitialAd){
                    INTERSTITIAL_ADS.SWIPE_READING_PAGE -> {
                        // Restarts the count toward the next swipe interstitial.
                        countClickToShowInterstitialAds = 0
                    }
                    INTERSTITIAL_ADS.DIRECT_SETTING_SCREEN -> {
                        // Completes the settings navigation that was waiting on this ad.
                        findNavController(R.id.nav_host_fragment).navigate(R.id.nav_setting)
                    }
                    else -> {

                    }
                }
                // Runs for every ad type, so a fresh ad is requested after each close.
                requestNewInterstitial()
            }
        }
    }

    /**
     * Posting defers the title write until the current UI work finishes, so it lands after any
     * title set earlier in the same pass.
     */
    fun setTitleToolBarForReadingPage() {
        toolbar.post {
            val index = getIndexFromPartLanguage(mViewModel.mSessionManager.isPartLanguage())
            toolbar.setTitle(arrayTitleIlluminatiHistory[index])
        }
    }

    /**
     * "part01" to "part20" map to indexes 0 to 19, and any other value falls back to 0; for
     * example "part07" gives 6. The result indexes arrayTitleIlluminatiHistory, so that array
     * needs an entry for every index returned here.
     */
    private fun getIndexFromPartLanguage(partLanguage: String): Int {
        return when (partLanguage) {
            "part01" -> {
                0
            }
            "part02" -> {
                1
            }
            "part03" -> {
                2
            }
            "part04" -> {
                3
            }
            "part05" -> {
                4
            }
            "part06" -> {
                5
            }
            "part07" -> {
                6
            }
            "part08" -> {
                7
            }
            "part09" -> {
                8
            }
            "part10" -> {
                9
            }
            "part11" -> {
                10
            }
            "part12" -> {
                11
            }
            "part13" -> {
                12
            }
            "part14" -> {
                13
            }
            "part15" -> {
                14
            }
            "part16" -> {
                15
            }
            "part17" -> {
                16
            }
            "part18" -> {
                17
            }
            "part19" -> {
                18
            }
            "part20" -> {
                19
            }
            else -> {
                0
            }
        }
    }

    private fun sendMail() {
        val mailIntent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the chooser to apps that handle mail; the recipient and
        // subject come from string resources.
        mailIntent.type = "message/rfc822"
        mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.mail)))
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_mail_subject))
        try {
            startActivity(Intent.createChooser(mailIntent, "Send Email using:"))
        } catch (ex: ClassNotFoundException) {

        }
    }

    /**
     * ScrollingViewBehavior places activityMain below the app bar and lets it scroll with it;
     * requestLayout applies the change. activityMain must be a direct child of a
     * CoordinatorLayout, or the cast throws.
     */
    fun enableLayoutBehaviour() {
        val params = activityMain.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
        params.behavior = AppBarLayout.ScrollingViewBehavior()
        activityMain.requestLayout()
    }

    /**
     * Removing the behavior means activityMain is no longer positioned relative to the app bar.
     */
    fun disableLayoutBehaviour() {
        val params = activityMain.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
        params.behavior = null
        activityMain.requestLayout()
    }

    /**
     * When enabled, the toolbar scrolls away with content, returns on any downward scroll and
     * snaps fully in or out; 0 pins it. The caller runs enableLayoutBehaviour first, whose
     * requestLayout lays these flags out.
     */
    private fun setFlagScrollForToolBar(enable: Boolean) {
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        if (enable) {
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        } else {
            params.scrollFlags = 0
        }
    }

    /**
     * Backgrounds 0 and 1 are free; 2 to 4 need an entitled premiumCar, and a null value counts as
     * not premium and shows a snackbar instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBg1 -> {
                mViewModel.onBackgroundChanged(0)
            }
            R.id.llBg2 -> {
                mViewModel.onBackgroundChanged(1)
            }
            R.id.llBg3 -> {
                val premiumCar = mBillingViewModel.premiumCarLiveData.value

                if (premiumCar != null && premiumCar.entitled) {
                    mViewModel.onBackgroundChanged(2)
                } else {
                    Snackbar.make(activityMain, R.string.you_are_not_premium, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.llBg4 -> {
                val premiumCar = mBillingViewModel.premiumCarLiveData.value

                if (premiumCar != null && premiumCar.entitled) {
                    mViewModel.onBackgroundChanged(3)
                } else {
                    Snackbar.make(activityMain, R.string.you_are_not_premium, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.llBg5 -> {
                val premiumCar = mBillingViewModel.premiumCarLiveData.value

                if (premiumCar != null && premiumCar.entitled) {
                    mViewModel.onBackgroundChanged(4)
                } else {
                    Snackbar.make(activityMain, R.string.you_are_not_premium, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.btnSelectLanguage -> {
                findNavController(R.id.nav_host_fragment).navigate(R.id.nav_select_language)
            }
        }
    }

    /**
     * Returning true makes the menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every branch falls through to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> {
                val navController = findNavController(R.id.nav_host_fragment)
                navController.navigate(R.id.nav_about_us)
            }
            R.id.action_settings -> {
                val navController = findNavController(R.id.nav_host_fragment)
                // Skipped when settings is already showing, so no ad or duplicate navigation
                // happens there. The navigation itself is done by the interstitial observer or by
                // onAdClosed.
                if (navController.currentDestination?.id != R.id.nav_setting) {
                    mViewModel.doDisplayInterstitialAds(INTERSTITIAL_ADS.DIRECT_SETTING_SCREEN)
                }
            }
            R.id.action_send_mail -> {
                sendMail()
            }
            R.id.action_rate_app -> {
                // Rating needs the network; offline, only a snackbar is shown.
                if (isNetworkAvailable()) {
                    rateApp(packageName)
                } else {
                    Snackbar.make(activityMain, R.string.network_unavailable, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * At the top-level reading page navigateUp opens the drawer; when it returns false, super
     * handles up.
     */
    override fun onSupportNavigateUp(): Boolean {
        Logger.d("TAG:MainAtv", "onSupportNavigateUp")
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * An open drawer consumes back before normal back handling runs.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
