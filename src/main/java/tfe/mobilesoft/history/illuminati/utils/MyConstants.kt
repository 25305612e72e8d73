package tfe.mobilesoft.history.illuminati.utils

import tfe.mobilesoft.history.illuminati.R

/**
 * Declared const, so its value is copied into each call site at compile time, and code that uses
 * it only sees a change after it is recompiled.
 */
const val delayClick: Int = 700

/**
 * Also inlined at compile time; this file only declares the value 8 and never compares it with the
 * counter below.
 */
const val limitShowInterstitial: Int = 8

/**
 * Top-level var that starts at 0 and is one value for the whole process; it is not saved, so it is
 * back at 0 after the process restarts, and any code in the module can read or change it.
 */
var countClickToShowInterstitialAds: Int = 0

/**
 * Eleven boxed string resource ids in order: index i holds illuminati_menu_group_title_(i+1), so
 * index 0 is title_1 and index 10 is title_11. Valid indices are 0..10 and any other index throws
 * ArrayIndexOutOfBoundsException. The val keeps the reference fixed, but elements can still be
 * reassigned.
 */
val arrayTitleIlluminatiHistory: Array<Int> = arrayOf(
    R.string.illuminati_menu_group_title_1,
    R.string.illuminati_menu_group_title_2,
    R.string.illuminati_menu_group_title_3,
    R.string.illuminati_menu_group_title_4,
    R.string.illuminati_menu_group_title_5,
    R.string.illuminati_menu_group_title_6,
    R.string.illuminati_menu_group_title_7,
    R.string.illuminati_menu_group_title_8,
    R.string.illuminati_menu_group_title_9,
    R.string.illuminati_menu_group_title_10,
    R.string.illuminati_menu_group_title_11
)

fun load005ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    // Index k holds chapter number k+1, so index 4 is chapter005.html and the array size is 5.
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html"
    )
}

/**
 * Same layout as the five-chapter builder with a sixth entry; index 5 is chapter006.html.
 */
fun load006ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html"
    )
}

/**
 * Seven entries, chapter001 to chapter007; asking for index 7 throws because the valid range is
 * 0..6.
 */
fun load007ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html"
    )
}

/**
 * Eight entries, chapter001 to chapter008, with the same folder taken from the two arguments.
 */
fun load008ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter008.html"
    )
}

/**
 * Nine entries; index 8 is chapter009.html, the last number that needs two leading zeros.
 */
fun load009ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter008.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter009.html"
    )
}

/**
 * Ten entries; the padding keeps three digits, so chapter 10 becomes chapter010.html and not
 * chapter10.html.
 */
fun load010ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter008.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter009.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter010.html"
    )
}

/**
 * Eleven entries, chapter001 to chapter011, each one built the same way as in the shorter
 * builders.
 */
fun load011ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter008.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter009.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter010.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter011.html"
    )
}

/**
 * Fourteen entries, chapter001 to chapter014; across these builders the chapter counts run from 5
 * to 11 and then jump to 14.
 */
fun load014ChapterOfPart(
        languageStringInAsset: String,
        partLanguage: String
): Array<String> {
    // Index 13 holds chapter014.html; the list always begins at chapter001 and has no gaps.
    return arrayOf(
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter001.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter002.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter003.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter004.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter005.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter006.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter007.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter008.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter009.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter010.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter011.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter012.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter013.html",
            "file:///android_asset/$languageStringInAsset/$partLanguage/chapter014.html"
    )
}
