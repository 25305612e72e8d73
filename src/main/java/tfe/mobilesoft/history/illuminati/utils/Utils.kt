/*
 * Starts an activity from a caller activity, plays a slide animation if asked, and can then finish
 * the caller.
 */
package tfe.mobilesoft.history.illuminati.utils

import android.content.Intent
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

import tfe.mobilesoft.history.illuminati.R

object Utils {
    fun intent2Activity(
            activity: AppCompatActivity,
            toClass: Class<*>,
            isTransition: Boolean = true,
            isFinish: Boolean = false
    ) {
        val intent: Intent = Intent(activity, toClass)
        // REORDER_TO_FRONT moves an existing instance of toClass to the front instead of creating
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
        if (isTransition) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        if (isFinish) {
            // finishAfterTransition needs API 21 (Lollipop); on older devices the caller finishes
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAfterTransition()
            } else {
                activity.finish()
            }
        }
    }
}
