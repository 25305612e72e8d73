package tfe.mobilesoft.history.illuminati.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the "sessionManager" preferences file. Every setter writes with commit, which blocks the
 * calling thread until the write finishes.
 */
class SessionManager(context: Context) {
    // Context
    private val mContext: Context = context

    // Shared pref mode
    private var PRIVATE_MODE: Int = Context.MODE_PRIVATE

    // Shared Preferences
    private val pref: SharedPreferences

    // Editor for Shared preferences
    private val editor: SharedPreferences.Editor

    /**
     * These key strings are what is stored on disk; renaming one makes existing saved values
     * unreadable.
     */
    companion object {
        // Sharedpref file name
        private const val PREF_NAME: String = "sessionManager"

        // All Shared Preferences Keys
        private const val IS_LOGIN: String = "IsLoggedIn"
        private const val IS_PREMIUM: String = "IsPremium"
        private const val IS_CLICK_RATE_APP: String = "IsClickRateApp"

        private const val WEBVIEW_TEXT_SIZE: String = "WebViewTextSize"
        private const val WEBVIEW_FONT: String = "WebViewFont"
        private const val WEBVIEW_BACKGROUND: String = "WebViewBackground"

        private const val PART_LANGUAGE: String = "PartLanguage"
        private const val PAGE_INDEX: String = "PageIndex"
    }

    init {
        // MODE_PRIVATE: only this app's uid can read the file.
        pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        // One editor is kept for the object's lifetime, so pending puts from any setter go out
        // with whichever commit runs next.
        editor = pref.edit()

        // Nothing has been put yet, so this apply writes no values.
        editor.apply()
    }

    /**
     * Check user login status
     */
    fun isLoggedIn(): Boolean {
        return pref.getBoolean(IS_LOGIN, false)
    }

    /**
     * Create login session
     */
    fun createLoginSession() {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true)

        // commit changes
        editor.commit()
    }

    /**
     * Clear session details
     */
    fun createLogoutSession() {
        // Logout also resets the reading position to "part01" and page 0, the same values the
        // getters return when unset.
        editor.putBoolean(IS_LOGIN, false)
        editor.putString(PART_LANGUAGE, "part01")
        editor.putInt(PAGE_INDEX, 0)
        // commit changes
        editor.commit()
    }

    /* **************** Premium check **************** */

    /**
     * Set premium status
     */
    fun setPremium(status: Boolean) {
        // Storing Premium value
        editor.putBoolean(IS_PREMIUM, status)

        // commit changes
        editor.commit()
    }

    fun isPremium(): Boolean {
        return pref.getBoolean(IS_PREMIUM, false)
    }

    /* **************** SessionManager.Click rate button **************** */

    fun setClickRateApp(status: Boolean) {
        // Storing click rate app value
        editor.putBoolean(IS_CLICK_RATE_APP, status)

        // commit changes
        editor.commit()
    }

    fun isClickRateApp(): Boolean {
        return pref.getBoolean(IS_CLICK_RATE_APP, false)
    }

    /* **************** SettingActivity **************** */

    fun setWebViewTextSize(size: Int) {
        // Storing text size value
        editor.putInt(WEBVIEW_TEXT_SIZE, size)

        // commit changes
        editor.commit()
    }

    fun isWebViewTextSize(): Int {
        // Returns 50 when no size has been saved.
        return pref.getInt(WEBVIEW_TEXT_SIZE, 50)
    }

    fun setWebViewFont(font: Int) {
        // Storing font value
        editor.putInt(WEBVIEW_FONT, font)

        // commit changes
        editor.commit()
    }

    fun isWebViewFont(): Int {
        // Returns 0 when no font has been saved.
        return pref.getInt(WEBVIEW_FONT, 0)
    }

    fun setWebViewBackground(backgroundType: Int) {
        // Storing background value
        editor.putInt(WEBVIEW_BACKGROUND, backgroundType)

        // commit changes
        editor.commit()
    }

    fun isWebViewBackground(): Int {
        // Returns 1, not 0, when no background has been saved.
        return pref.getInt(WEBVIEW_BACKGROUND, 1)
    }

    /* **************** Part language **************** */

    fun setPartLanguage(partLanguage: String) {
        // Storing part language value
        editor.putString(PART_LANGUAGE, partLanguage)

        // commit changes
        editor.commit()
    }

    fun isPartLanguage(): String {
        // An absent key yields "part01". toString only turns the nullable result into a non-null
        // String.
        return pref.getString(PART_LANGUAGE, "part01").toString()
    }

    /* **************** Page index **************** */
    fun setPageIndex(pageIndex: Int) {
        // Storing page index value
        editor.putInt(PAGE_INDEX, pageIndex)

        // commit changes
        editor.commit()
    }

    fun isPageIndex(): Int {
        // Returns 0 when unset; the stored value is not range-checked against any chapter array.
        return pref.getInt(PAGE_INDEX, 0)
    }
}
