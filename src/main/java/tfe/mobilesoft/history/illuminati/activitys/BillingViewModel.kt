package tfe.mobilesoft.history.illuminati.activitys

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import tfe.mobilesoft.history.illuminati.billingrepo.BillingRepository
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.AugmentedSkuDetails
import tfe.mobilesoft.history.illuminati.billingrepo.localdb.PremiumCar

/**
 * Shared by MainActivity and its fragments: the premium entitlement, the premium product and its
 * purchase. The store connection lives as long as this view model.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository = BillingRepository(application)

    val premiumCarLiveData: LiveData<PremiumCar> = mRepository.premiumCarLiveData

    val inappSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = mRepository.inappSkuDetailsListLiveData

    init {
        mRepository.startDataSourceConnections()
    }

    override fun onCleared() {
        super.onCleared()
        mRepository.endDataSourceConnections()
    }

    fun makePurchase(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        mRepository.launchBillingFlow(activity, augmentedSkuDetails)
    }
}
