package tfe.mobilesoft.history.illuminati.billingrepo.localdb

/**
 * A store product as the app offers it; originalJson is the store's own description of it.
 */
data class AugmentedSkuDetails(val originalJson: String)
