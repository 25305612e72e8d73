/*
 * Declares two enum constants, DIRECT_SETTING_SCREEN and SWIPE_READING_PAGE, with no fields or
 * methods.
 */
package tfe.mobilesoft.history.illuminati.utils

enum class INTERSTITIAL_ADS {
    DIRECT_SETTING_SCREEN,
    SWIPE_READING_PAGE,
}
