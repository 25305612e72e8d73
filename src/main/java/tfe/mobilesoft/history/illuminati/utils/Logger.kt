/*
 * Sends messages to Android Log.d only while the compile-time IS_DEBUG_MODE flag is true.
 */
package tfe.mobilesoft.history.illuminati.utils

import android.util.Log

object Logger {
    private const val IS_DEBUG_MODE: Boolean = true

    fun d(tag: String, msg: String) {
        if (IS_DEBUG_MODE) {
            Log.d(tag, msg)
        }
    }
}
