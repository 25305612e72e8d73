@file:JvmName("SettingFragmentKt")

package tfe.mobilesoft.history.illuminati.ui.setting

/**
 * Private to this file, so another file can declare its own TAG.
 */
private const val TAG = "Setting"
