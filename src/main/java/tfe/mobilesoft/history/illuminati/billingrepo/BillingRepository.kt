/*
 * Connects to the store's billing client, publishes the premium product and the premium
 * entitlement as LiveData, and keeps the entitlement in SessionManager. startDataSourceConnections
 * has to run first: the connection result comes back in onBillingSetupFinished, which then asks
 * for the product details and for the purchases the user already owns. Owned purchases and new
 * ones from onPurchasesUpdated both go through processPurchases, which acknowledges unacknowledged
 * premium purchases and sets the entitlement to true. No code here sets the entitlement back to
 * false.
 */
package tfe.mobilesoft.history.illuminati.billingrepo

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.AugmentedSkuDetails
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.PremiumCar
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.utils.SessionManager

/**
 * Talks to the store: offers the premium product, restores and grants the premium entitlement,
 * which SessionManager keeps between starts.
 */
class BillingRepository(application: Application) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The stored entitlement is the starting point, so a premium user stays premium across starts
     * even before the store answers.
     */
    private val mSessionManager = SessionManager(application)

    /**
     * The billing library needs enablePendingPurchases before build; setListener(this) sends
     * purchase results to onPurchasesUpdated.
     */
    private val mBillingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Read at once from SessionManager, so observers and value!! readers get a value right after
     * construction.
     */
    private val mPremiumCarLiveData = MutableLiveData(PremiumCar(mSessionManager.isPremium()))

    /**
     * Has no value until a product query succeeds, so readers must handle null.
     */
    private val mInappSkuDetailsListLiveData = MutableLiveData<List<AugmentedSkuDetails>>()

    val premiumCarLiveData: LiveData<PremiumCar> get() = mPremiumCarLiveData

    val inappSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> get() = mInappSkuDetailsListLiveData

    fun startDataSourceConnections() {
        // Asynchronous: the result arrives later in onBillingSetupFinished.
        mBillingClient.startConnection(this)
    }

    fun endDataSourceConnections() {
        // Called from BillingViewModel.onCleared when the view model goes away.
        mBillingClient.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.d("TAG:BillingRepo", "onBillingSetupFinished ${billingResult.responseCode}")
        // On a failed setup nothing is queried, so the product list stays null and the entitlement
        // keeps its stored value; nothing here retries.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(PREMIUM_SKU))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // Only the premium product is asked for; each result is kept as its JSON, which
        // launchBillingFlow turns back into SkuDetails.
        mBillingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // A failed query leaves the earlier list as it was.
                mInappSkuDetailsListLiveData.value = skuDetailsList.map { AugmentedSkuDetails(it.originalJson) }
            }
        }
        // What the user already owns is granted again at each start.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(purchases)
        }
    }

    /**
     * Only logs: there is no reconnect, so nothing is queried again on this repository.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("TAG:BillingRepo", "onBillingServiceDisconnected")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Logger.d("TAG:BillingRepo", "onPurchasesUpdated ${billingResult.responseCode}")
        // A cancelled or failed purchase grants nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        }
    }

    private fun processPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Pending purchases and other products are skipped; for example, a completed purchase
            // of "other" grants nothing.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || PREMIUM_SKU !in purchase.skus) continue
            // The acknowledgement runs asynchronously and its result is only logged; the
            // entitlement below is granted without waiting for it.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient.acknowledgePurchase(params) { result ->
                    Logger.d("TAG:BillingRepo", "acknowledgePurchase ${result.responseCode}")
                }
            }
            // Several matching purchases each set true again, which changes nothing.
            mSessionManager.setPremium(true)
            mPremiumCarLiveData.value = PremiumCar(true)
        }
    }

    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // The SkuDetails constructor parses the stored JSON and throws JSONException if it is not
        // valid.
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails(augmentedSkuDetails.originalJson))
            .build()
        // The returned BillingResult is not used; the outcome of the purchase comes back in
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(activity, params)
    }

    companion object {
        // The one in-app product: premium backgrounds and no ads.
        const val PREMIUM_SKU = "premium"
    }
}
