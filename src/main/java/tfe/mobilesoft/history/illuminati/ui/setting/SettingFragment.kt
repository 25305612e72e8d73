/*
 * Runs the settings screen, with a font-size seek bar, five background swatches and a purchase
 * button, plus a banner ad that is shown or hidden. Font size and background live in the
 * activity-scoped MainViewModel. The fragment reports user input to it (seek bar release, swatch
 * tap) and redraws from the fontSizeChanged and backgroundChanged LiveData it observes.
 * Entitlement comes from mBillingViewModel.premiumCarLiveData. Its observer toggles the ad and the
 * button label, and onClick reads its current value to lock swatches 3 to 5 and to decide whether
 * to start a purchase. All wiring happens after the view exists, because lookups go through
 * requireView() and observers are bound to viewLifecycleOwner.
 */
package tfe.mobilesoft.history.illuminati.ui.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.activitys.MainViewModel
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.AugmentedSkuDetails
import tfe.mobilesoft.history.illuminati.ui.BaseAdsBannerFragment
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.utils.delayClick

/**
 * Used only as the prefix of the log line in the entitlement observer.
 */
private const val TAG = "Setting"

class SettingFragment : BaseAdsBannerFragment(), View.OnClickListener {

    /**
     * activityViewModels returns the instance owned by the host activity, so the font size and
     * background chosen here are the same values any other fragment of that activity observes.
     */
    private val mMainViewModel by activityViewModels<MainViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before the entitlement observer in onActivityCreated fires, because
        // updateUIForProVersion changes this view's visibility.
        mAdView = view.findViewById(R.id.adView)

        mMainViewModel.apply {
            // Setting progress in code calls onProgressChanged with fromUser false, which does
            // nothing here. It never calls onStopTrackingTouch, so a model update cannot loop back
            // into the model.
            fontSizeChanged.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<SeekBar>(R.id.seekBarFontSize).apply {
                    progress = it
                }
            })
            // Exactly one swatch gets the selected shape and the other four get the normal one.
            // Values 0 to 3 map to llBg1 to llBg4. The else branch catches 4 and any other value,
            // so -1 or 9 would also highlight llBg5.
            backgroundChanged.observe(viewLifecycleOwner, Observer {
                when (it) {
                    0 -> {
                        requireView().findViewById<LinearLayout>(R.id.llBg1).apply {
                            setBackgroundResource(R.drawable.shape_circle_selected)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg2).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg3).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg4).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg5).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                    }
                    1 -> {
                        requireView().findViewById<LinearLayout>(R.id.llBg1).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg2).apply {
                            setBackgroundResource(R.drawable.shape_circle_selected)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg3).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg4).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg5).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                    }
                    2 -> {
                        requireView().findViewById<LinearLayout>(R.id.llBg1).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg2).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg3).apply {
                            setBackgroundResource(R.drawable.shape_circle_selected)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg4).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg5).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                    }
                    3 -> {
                        requireView().findViewById<LinearLayout>(R.id.llBg1).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg2).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg3).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg4).apply {
                            setBackgroundResource(R.drawable.shape_circle_selected)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg5).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                    }
                    else -> {
                        requireView().findViewById<LinearLayout>(R.id.llBg1).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg2).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg3).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg4).apply {
                            setBackgroundResource(R.drawable.shape_circle_normal)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llBg5).apply {
                            setBackgroundResource(R.drawable.shape_circle_selected)
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs after onViewCreated, so requireView() here has a view to return and the MainViewModel
     * observers are already registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null record, for example before billing data has loaded, is treated the same as not
        // entitled. Ads stay visible and the button offers the purchase.
        mBillingViewModel.premiumCarLiveData.observe(viewLifecycleOwner, Observer {
            Logger.d("TAG:$TAG", "mBillingViewModel.premiumCarLiveData")
            if (it != null) {
                updateUIForProVersion(it.entitled)
            } else {
                updateUIForProVersion(false)
            }
        })

        mBillingViewModel.inappSkuDetailsListLiveData.observe(viewLifecycleOwner, Observer {

        })

        // These six views are exactly the ids that onClick dispatches on. Adding a swatch means
        // adding it both here and in the when block of onClick.
        listenToViews(
            requireView().findViewById<LinearLayout>(R.id.llBg1),
            requireView().findViewById<LinearLayout>(R.id.llBg2),
            requireView().findViewById<LinearLayout>(R.id.llBg3),
            requireView().findViewById<LinearLayout>(R.id.llBg4),
            requireView().findViewById<LinearLayout>(R.id.llBg5),
            requireView().findViewById<AppCompatButton>(R.id.btnPurchase)
        )

        requireView().findViewById<SeekBar>(R.id.seekBarFontSize)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Only the release reports progress. A drag across many steps sends a single final
                // value to the model instead of one value per step.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        mMainViewModel.onSeekBarStopTrackingTouch(it.progress)
                    }
                }
            })
    }

    /**
     * On false it shows the ad, labels the button as not yet bought and calls initBannerAds. This
     * happens each time the observer delivers a non-entitled state, not just once.
     */
    override fun updateUIForProVersion(isProVersion: Boolean) {
        if (isProVersion) {
            mAdView?.visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.btnPurchase).apply {
                text = getString(R.string.purchased)
            }
        } else {
            mAdView?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.btnPurchase).apply {
                text = getString(R.string.purchase)
            }
            initBannerAds()
        }
    }

    /**
     * The debounce applies only to the purchase button. Swatch taps go straight to the model.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnPurchase -> {
                // Compares the time since the last accepted tap with delayClick. If delayClick
                // were 1000, a second tap 300 ms later would return here and leave mLastClickTime
                // unchanged.
                if (SystemClock.elapsedRealtime() - mLastClickTime < delayClick) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                try {
                    // There are three outcomes. Entitled users get a reminder snackbar,
                    // non-entitled users start a purchase, and a missing SKU list gives the issue
                    // snackbar.
                    val premiumCar = mBillingViewModel.premiumCarLiveData.value
                    if (premiumCar != null) {
                        if (premiumCar.entitled) {
                            requireView().findViewById<RelativeLayout>(R.id.settingFragment).let {
                                Snackbar.make(
                                    it,
                                    R.string.you_are_premium,
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            val skusWithSkuDetails =
                                mBillingViewModel.inappSkuDetailsListLiveData.value
                            if (skusWithSkuDetails != null) {
                                // Always buys the first SKU in the list. An empty list throws
                                // IndexOutOfBoundsException, which the catch below turns into the
                                // issue snackbar.
                                onPurchasePremium(skusWithSkuDetails[0])
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.settingFragment)
                                    .let {
                                        Snackbar.make(
                                            it,
                                            R.string.your_in_app_purchase_issue,
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    }
                            }
                        }
                    } else {
                        // With no entitlement record yet, the purchase is still attempted if SKU
                        // details are loaded. The elvis branch depends on the result of let, and
                        // onPurchasePremium returns Unit, never null, so the snackbar appears only
                        // when the SKU list itself is null.
                        mBillingViewModel.inappSkuDetailsListLiveData.value?.let {
                            onPurchasePremium(it[0])
                        }
                            ?: Snackbar.make(
                                requireView().findViewById<RelativeLayout>(R.id.settingFragment),
                                R.string.your_in_app_purchase_issue,
                                Snackbar.LENGTH_SHORT
                            ).show()
                    }

                } catch (e: Exception) {
                    // Any exception in the branch above ends here, including a failed view lookup
                    // or access to an empty SKU list, and it is shown as a generic purchase issue.
                    requireView().findViewById<RelativeLayout>(R.id.settingFragment).let {
                        Snackbar.make(
                            it,
                            R.string.your_in_app_purchase_issue,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // The first two backgrounds are free, so the index goes to the model without an
            // entitlement check.
            R.id.llBg1 -> {
                mMainViewModel.onBackgroundChanged(0)
            }
            R.id.llBg2 -> {
                mMainViewModel.onBackgroundChanged(1)
            }
            R.id.llBg3 -> {
                // Backgrounds 3 to 5 need an entitled record. A non-entitled record and a null
                // record show the same not-premium snackbar, and the model is not called.
                mBillingViewModel.premiumCarLiveData.value?.let {
                    if (it.entitled) {
                        mMainViewModel.onBackgroundChanged(2)
                    } else {
                        Snackbar.make(
                            requireView().findViewById<RelativeLayout>(
                                R.id.settingFragment
                            ),
                            R.string.you_are_not_premium,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } ?: run {
                    Snackbar.make(
                        requireView().findViewById<RelativeLayout>(
                            R.id.settingFragment
                        ),
                        R.string.you_are_not_premium,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.llBg4 -> {
                // Same rule as llBg3, for background index 3.
                mBillingViewModel.premiumCarLiveData.value?.let {
                    if (it.entitled) {
                        mMainViewModel.onBackgroundChanged(3)
                    } else {
                        Snackbar.make(
                            requireView().findViewById<RelativeLayout>(
                                R.id.settingFragment
                            ),
                            R.string.you_are_not_premium,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } ?: run {
                    Snackbar.make(
                        requireView().findViewById<RelativeLayout>(
                            R.id.settingFragment
                        ),
                        R.string.you_are_not_premium,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.llBg5 -> {
                // Same rule as llBg3, for background index 4.
                mBillingViewModel.premiumCarLiveData.value?.let {
                    if (it.entitled) {
                        mMainViewModel.onBackgroundChanged(4)
                    } else {
                        Snackbar.make(
                            requireView().findViewById<RelativeLayout>(
                                R.id.settingFragment
                            ),
                            R.string.you_are_not_premium,
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } ?: run {
                    Snackbar.make(
                        requireView().findViewById<RelativeLayout>(
                            R.id.settingFragment
                        ),
                        R.string.you_are_not_premium,
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Wraps the billing call in its own try. An exception from makePurchase is shown here and does
     * not reach the catch in onClick. Callers pass the first element of the SKU list, so that
     * index access happens before this method runs.
     */
    private fun onPurchasePremium(skuDetails: AugmentedSkuDetails) {
        try {
            // requireActivity() supplies the host activity for the purchase flow, and it throws if
            // the fragment is detached. That case is also caught below.
            mBillingViewModel.makePurchase(requireActivity(), skuDetails)
        } catch (e: Exception) {
            requireView().findViewById<RelativeLayout>(R.id.settingFragment).let {
                Snackbar.make(
                    it,
                    R.string.your_in_app_purchase_issue,
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
    }
}
