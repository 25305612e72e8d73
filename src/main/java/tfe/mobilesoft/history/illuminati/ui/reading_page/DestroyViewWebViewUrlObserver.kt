package tfe.mobilesoft.history.illuminati.ui.reading_page

import androidx.lifecycle.Observer

/**
 * No-op observer passed to removeObserver in onDestroyView
 */
internal object DestroyViewWebViewUrlObserver: Observer<Array<String>> {
    /**
     * Stateless singleton whose onChanged ignores every URL array it receives.
     */
    override fun onChanged(urls: Array<String>) {}
}
