@file:JvmName("ReadingPageFragmentKt")

package tfe.mobilesoft.history.illuminati.ui.reading_page

/**
 * Private to this file, so another file can declare its own TAG.
 */
private const val TAG = "ReadingPage"
