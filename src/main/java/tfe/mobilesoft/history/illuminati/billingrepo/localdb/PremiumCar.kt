package tfe.mobilesoft.history.illuminati.billingrepo.localdb

/**
 * The premium entitlement: entitled once the premium product has been bought.
 */
data class PremiumCar(val entitled: Boolean)
