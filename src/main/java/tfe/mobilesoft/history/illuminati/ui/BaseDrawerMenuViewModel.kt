/*
 * Base view model that gives drawer-menu screens a SessionManager built from the application.
 */
package tfe.mobilesoft.history.illuminati.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import tfe.mobilesoft.history.illuminati.utils.SessionManager

open class BaseDrawerMenuViewModel(application: Application) : AndroidViewModel(application) {
    val sessionManager = SessionManager(application)
}
