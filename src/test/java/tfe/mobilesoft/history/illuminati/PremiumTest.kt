/*
 * Robolectric tests of the premium version: what free and premium users see, purchases through the
 * Go Premium and Purchase buttons, starting from a stored entitlement, and how BillingRepository
 * filters purchase results. assertFree and assertPremium check the same state in three places: the
 * LiveData, the stored session and the views. Tests that build a repository or view model directly
 * call resetProcessState first.
 */
package tfe.mobilesoft.history.illuminati

import android.view.View
import android.widget.Button
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tfe.mobilesoft.history.illuminati.activitys.BillingViewModel
import tfe.mobilesoft.history.illuminati.activitys.MainActivity
import tfe.mobilesoft.history.illuminati.billingrepo.BillingRepository
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.AugmentedSkuDetails
import tfe.mobilesoft.history.illuminati.utils.SessionManager

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    /**
     * ViewModelProvider(this) returns the activity's own BillingViewModel, the one its fragments
     * share.
     */
    private fun MainActivity.billing() = ViewModelProvider(this).get(BillingViewModel::class.java)
    /**
     * value!! holds because the repository starts the entitlement with the stored value.
     */
    private fun MainActivity.premium() = billing().premiumCarLiveData.value!!.entitled
    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility

    private fun assertFree(activity: MainActivity) {
        assertFalse(activity.premium())
        assertFalse(SessionManager(activity).isPremium())
        assertEquals(View.VISIBLE, activity.visibility(R.id.adView))
        assertEquals(View.VISIBLE, activity.visibility(R.id.btnGoPremium))
    }

    private fun assertPremium(activity: MainActivity) {
        assertTrue(activity.premium())
        assertEquals(View.GONE, activity.visibility(R.id.adView))
        assertEquals(View.GONE, activity.visibility(R.id.btnGoPremium))
        // A premium user has no interstitial object, so every ad branch is skipped.
        assertNull(activity.mInterstitialAd)
        activity.sheetView<View>(R.id.llBg3).tap()
        // The premium user can choose llBg3, which is stored as background 2.
        assertEquals(2, SessionManager(activity).isWebViewBackground())

        activity.chooseMenu(R.id.action_settings)
        assertEquals("Purchased", activity.settingView<Button>(R.id.btnPurchase).text)
        assertEquals(View.GONE, activity.settingView<View>(R.id.adView).visibility)
        activity.settingView<View>(R.id.btnPurchase).tap()
        // When the user is already premium, tapping Purchase only reports that.
        assertEquals("You are already premium.", activity.snackbarText())
    }

    @Test
    fun theStandInStoreSellsNothing() {
        val activity = launch()
        activity.findViewById<View>(R.id.btnGoPremium).tap()
        assertFree(activity)

        activity.chooseMenu(R.id.action_settings)
        assertEquals("Purchase", activity.settingView<Button>(R.id.btnPurchase).text)
        activity.settingView<View>(R.id.btnPurchase).tap()
        assertFalse(activity.premium())
    }

    @Test
    fun withNoProductTheButtonsReportAnIssue() {
        val activity = launch()
        @Suppress("UNCHECKED_CAST")
        (activity.billing().inappSkuDetailsListLiveData as MutableLiveData<List<AugmentedSkuDetails>?>).value = null
        activity.findViewById<View>(R.id.btnGoPremium).tap()
        assertEquals("The purchase is not available now.", activity.snackbarText())
    }

    @Test
    fun aPurchaseThatGoesThroughMakesThePremiumVersion() {
        val activity = launch()
        val goPremium = activity.findViewById<View>(R.id.btnGoPremium)
        goPremium.performClick()
        // A second tap within 700 ms of the last is ignored.
        BillingClient.nextPurchaseGoesThrough = true
        goPremium.performClick()
        // Both clicks leave the user free: the first had no flag, and the second was ignored.
        idle()
        assertFree(activity)

        // The ignored click started nothing, so the flag is still set and this tap's purchase goes
        // through.
        goPremium.tap()
        assertTrue(SessionManager(activity).isPremium())
        assertPremium(activity)
    }

    @Test
    fun aStoredEntitlementStartsThePremiumVersion() {
        // Stored before launch, so the activity becomes premium from SessionManager alone.
        SessionManager(RuntimeEnvironment.getApplication()).setPremium(true)
        assertPremium(launch())
    }

    private fun purchase(product: String) =
        Purchase("""{"productId":"$product","purchaseToken":"t-$product","purchaseState":1}""", "")

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun onlyACompletedPurchaseOfThePremiumProductGrantsIt() {
        resetProcessState()
        val repository = BillingRepository(RuntimeEnvironment.getApplication())
        // Cancelled and failed results are ignored even when they carry a premium purchase.
        repository.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), mutableListOf(purchase("premium")))
        repository.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), mutableListOf(purchase("premium")))
        repository.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase("other")))
        assertFalse(repository.premiumCarLiveData.value!!.entitled)

        repository.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase("premium")))
        assertTrue(repository.premiumCarLiveData.value!!.entitled)
        // A new view model also starts entitled, because its repository reads the stored
        // entitlement.
        assertTrue(BillingViewModel(RuntimeEnvironment.getApplication()).premiumCarLiveData.value!!.entitled)
    }

    @Test
    fun whatTheStoreHoldsIsRestoredAndAcknowledgedAtStart() {
        resetProcessState()
        val bought = org.json.JSONObject(mapOf("productId" to "premium", "purchaseToken" to "t1", "acknowledged" to false))
        // The store's owned record, keyed by purchase token, holds an unacknowledged premium
        // purchase.
        BillingClient.owned["t1"] = bought
        val model = BillingViewModel(RuntimeEnvironment.getApplication())
        // idle() lets the connection, the queries and the acknowledgement complete.
        idle()
        assertTrue(model.premiumCarLiveData.value!!.entitled)
        // The acknowledgement from processPurchases shows up in the owned record.
        assertTrue(bought.getBoolean("acknowledged"))
    }
}
