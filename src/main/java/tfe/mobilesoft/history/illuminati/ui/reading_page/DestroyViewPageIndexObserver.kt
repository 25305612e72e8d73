package tfe.mobilesoft.history.illuminati.ui.reading_page

import androidx.lifecycle.Observer

/**
 * No-op observer passed to removeObserver in onDestroyView
 */
internal object DestroyViewPageIndexObserver: Observer<Int>{
    /**
     * Stateless singleton whose onChanged ignores every page index it receives.
     */
    override fun onChanged(index: Int) {}
}
