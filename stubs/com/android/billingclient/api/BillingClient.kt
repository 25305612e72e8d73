// Stand-in for the billing service (billing 4.x call shapes): no store app is reached here. It acts
// as a store where nothing is bought: the connection succeeds, product details come back for the
// ids asked, a purchase flow ends without a purchase and nothing is owned. Only a test's own call
// (nextPurchaseGoesThrough) lets the next purchase go through, which is then owned from then on.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * The real library's build throws unless enablePendingPurchases was called. Here that call
         * does nothing and is not required.
         */
        fun build() = BillingClient(listener!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Set by a test alone: the next purchase flow ends with the purchase made. */
        @JvmStatic
        var nextPurchaseGoesThrough = false

        /** What this store holds as bought, by purchase token. */
        @JvmStatic
        val owned = LinkedHashMap<String, JSONObject>()
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(stateListener: BillingClientStateListener) {
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /**
     * Empty here, while the real endConnection closes the service connection.
     */
    fun endConnection() {}

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        // Details come back for every id asked. The real store returns them only for products it
        // knows.
        val details = params.skusList.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString())
        }
        main.post { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList()) }
    }

    fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) {
        // skuType is ignored and every owned purchase is returned. The real call returns only
        // purchases of the given type.
        val purchases = owned.values.map { Purchase(it.toString(), "") }
        main.post { responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases.toMutableList()) }
    }

    /**
     * No purchase screen is shown. The outcome is posted to the listener: USER_CANCELED, unless
     * nextPurchaseGoesThrough was set, in which case a purchase is recorded in owned with token
     * "token-" plus the new count.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val goesThrough = nextPurchaseGoesThrough
        nextPurchaseGoesThrough = false
        main.post {
            if (goesThrough) {
                val token = "token-" + (owned.size + 1)
                val json = JSONObject().put("productId", params.skuDetails.sku)
                    .put("purchaseToken", token).put("purchaseState", 1).put("acknowledged", false)
                owned[token] = json
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(Purchase(json.toString(), "")))
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        val json = owned[params.purchaseToken]
        json?.put("acknowledged", true)
        val code = if (json != null) BillingResponseCode.OK else BillingResponseCode.ERROR
        main.post { responseListener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }
}

class BillingResult(val responseCode: Int) {
    class Builder {
        private var responseCode = BillingClient.BillingResponseCode.OK
        fun setResponseCode(responseCode: Int) = apply { this.responseCode = responseCode }
        fun build() = BillingResult(responseCode)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.getString("productId")
}

class Purchase(originalJson: String, signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    private val json = JSONObject(originalJson)
    val skus: ArrayList<String> get() = arrayListOf(json.getString("productId"))
    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseState: Int get() = json.optInt("purchaseState", PurchaseState.PURCHASED)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", false)
}

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
