/*
 * Holds the reading screen's state in an Android ViewModel, keeping the chosen part, page index,
 * text size and background both in SessionManager and in LiveData that the UI observes. On
 * creation it publishes the stored text size and background and fills the drawer menu map off the
 * main thread. A drawer click saves the part and page, builds the string array for that part
 * through the loadNNNChapterOfPart helpers, then publishes the page index.
 * loadTabAndContentForReadingPage replays the same steps from saved values. Ad requests store
 * their type in a field just before the single-shot event fires.
 */
package tfe.mobilesoft.history.illuminati.activitys

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tfe.mobilesoft.history.illuminati.models.ChildModel
import tfe.mobilesoft.history.illuminati.ui.SingleLiveEvent
import tfe.mobilesoft.history.illuminati.utils.INTERSTITIAL_ADS
import tfe.mobilesoft.history.illuminati.utils.Logger
import tfe.mobilesoft.history.illuminati.utils.MenuDrawer
import tfe.mobilesoft.history.illuminati.utils.SessionManager
import tfe.mobilesoft.history.illuminati.utils.load005ChapterOfPart
import tfe.mobilesoft.history.illuminati.utils.load006ChapterOfPart
import tfe.mobilesoft.history.illuminati.utils.load008ChapterOfPart
import tfe.mobilesoft.history.illuminati.utils.load009ChapterOfPart
import tfe.mobilesoft.history.illuminati.utils.load010ChapterOfPart
import tfe.mobilesoft.history.illuminati.utils.load014ChapterOfPart

class MainViewModel(application: Application) : AndroidViewModel(application) {

    val mSessionManager = SessionManager(application)

    var mDataMenuDrawer = MutableLiveData<LinkedHashMap<String, List<ChildModel>>>()

    /**
     * MenuDrawer fills this map in place, and mDataMenuDrawer is then given this same map object,
     * so a later clear() also empties what observers already received.
     */
    private val mListMenuExpandable = LinkedHashMap<String, List<ChildModel>>()

    private val mContext = application

    var mShowInterstitialAd = SingleLiveEvent<Void>()

    /**
     * Overwritten just before mShowInterstitialAd fires, so it holds the type of the latest ad
     * request.
     */
    var mTypeInterstitialAd = INTERSTITIAL_ADS.DIRECT_SETTING_SCREEN

    var mChangePageIndex = MutableLiveData<Int>()

    private var mArrayWebViewUrl = MutableLiveData<Array<String>>()

    private var mChangeFontSize = MutableLiveData<Int>()

    private var mChangeBackground = MutableLiveData<Int>()

    val pageIndex: LiveData<Int> get() = mChangePageIndex

    val arrayWebViewUrl: LiveData<Array<String>> get() = mArrayWebViewUrl

    val fontSizeChanged: LiveData<Int> get() = mChangeFontSize

    val backgroundChanged: LiveData<Int> get() = mChangeBackground

    init {
        Logger.d("TAG", "MainVM -> INIT")
        // viewModelScope runs on the main dispatcher, so setting .value directly is allowed here.
        viewModelScope.launch {
            Logger.d("TAG", "MainVM -> INIT 1 mSessionManager.isPartLanguage = ${mSessionManager.isPartLanguage()} -> isPageIndex = ${mSessionManager.isPageIndex()}")
            mChangeFontSize.value = mSessionManager.isWebViewTextSize()
            mChangeBackground.value = mSessionManager.isWebViewBackground()
            loadDataMenuDrawer()
        }
    }

    /**
     * The part is saved first because checkPartLanguage's default argument reads it back from the
     * session. The array is set before the index, so an observer reacting to the index already
     * sees the new array.
     */
    fun clickItemMenuDrawer(partLanguage: String, posChild: Int) {
        mSessionManager.setPartLanguage(partLanguage)
        mSessionManager.setPageIndex(posChild)
        mArrayWebViewUrl.value = checkPartLanguage()
        mChangePageIndex.value = posChild
    }

    private fun checkPartLanguage(partLanguage: String = mSessionManager.isPartLanguage()): Array<String> {
        return loadIlluminatiHistory(partLanguage = partLanguage)
    }

    /**
     * Several parts share a loader: part02 and part04 use the 009 loader, while part05, part06,
     * part07 and part10 use the 005 loader. Any other string, including an empty one, falls back
     * to the part01 loader.
     */
    private fun loadIlluminatiHistory(language: String = "illuminati", partLanguage: String): Array<String> {
        return when (partLanguage) {
            "part01" -> load014ChapterOfPart(language, partLanguage)
            "part02" -> load009ChapterOfPart(language, partLanguage)
            "part03" -> load010ChapterOfPart(language, partLanguage)
            "part04" -> load009ChapterOfPart(language, partLanguage)
            "part05" -> load005ChapterOfPart(language, partLanguage)
            "part06" -> load005ChapterOfPart(language, partLanguage)
            "part07" -> load005ChapterOfPart(language, partLanguage)
            "part08" -> load006ChapterOfPart(language, partLanguage)
            "part09" -> load008ChapterOfPart(language, partLanguage)
            "part10" -> load005ChapterOfPart(language, partLanguage)
            "part11" -> load006ChapterOfPart(language, partLanguage)
            else -> load014ChapterOfPart(language, partLanguage)
        }
    }

    private fun loadDataMenuDrawer() {
        viewModelScope.launch {
            // Clearing first stops a repeated call from stacking new entries onto old ones. The
            // map is filled on the IO dispatcher and published only after withContext returns to
            // the main thread.
            mListMenuExpandable.clear()
            withContext(Dispatchers.IO) {
                MenuDrawer.loadListMenuDrawerForIlluminati(mContext, mListMenuExpandable)
            }
            mDataMenuDrawer.value = mListMenuExpandable
        }
    }

    fun loadTabAndContentForReadingPage() {
        mArrayWebViewUrl.value = checkPartLanguage()
        mChangePageIndex.value = mSessionManager.isPageIndex()
    }

    /**
     * Only the page index is reset; the array, font size and background keep their current values.
     */
    fun clearAllViewModelState()  {
        mChangePageIndex.value = 0
    }

    fun setPageIndex(index: Int) {
        mChangePageIndex.value = index
    }

    /**
     * Saved to the session first, so the size survives a new ViewModel, whose init reads it back.
     */
    fun onSeekBarStopTrackingTouch(progress: Int) {
        mSessionManager.setWebViewTextSize(progress)
        mChangeFontSize.value = progress
    }

    fun onBackgroundChanged(backgroundType: Int) {
        mSessionManager.setWebViewBackground(backgroundType)
        mChangeBackground.value = backgroundType
    }

    fun doDisplayInterstitialAds(typeInterstitialAd: INTERSTITIAL_ADS) {
        mTypeInterstitialAd = typeInterstitialAd
        mShowInterstitialAd.call()
    }
}
