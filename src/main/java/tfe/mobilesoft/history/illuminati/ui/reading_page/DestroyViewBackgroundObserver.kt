package tfe.mobilesoft.history.illuminati.ui.reading_page

import androidx.lifecycle.Observer

/**
 * No-op observer passed to removeObserver in onDestroyView
 */
internal object DestroyViewBackgroundObserver: Observer<Int> {
    /**
     * Stateless singleton whose onChanged ignores every background type it receives.
     */
    override fun onChanged(bgType: Int) {}
}
