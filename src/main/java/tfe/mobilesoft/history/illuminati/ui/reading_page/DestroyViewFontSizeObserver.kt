package tfe.mobilesoft.history.illuminati.ui.reading_page

import androidx.lifecycle.Observer

/**
 * No-op observer passed to removeObserver in onDestroyView
 */
internal object DestroyViewFontSizeObserver: Observer<Int> {
    /**
     * Stateless singleton whose onChanged ignores every font size it receives.
     */
    override fun onChanged(fontSize: Int) {}
}
