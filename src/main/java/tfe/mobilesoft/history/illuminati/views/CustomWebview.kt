package tfe.mobilesoft.history.illuminati.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import kotlin.math.abs

/**
 * A WebView that turns a confirmed single tap, a double tap and a horizontal fling into calls on
 * its TouchListener. A fling from right to left is the next page, left to right the previous one.
 */
class CustomWebview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    interface TouchListener {
        fun onDoubleTap()
        fun onSingleTapConfirmed()
        fun onSwipePrevious()
        fun onSwipeNext()
    }

    private var mTouchListener: TouchListener? = null

    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            mTouchListener?.onSingleTapConfirmed()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            mTouchListener?.onDoubleTap()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val dx = e2.x - e1.x
            // Only a mostly horizontal move of some length counts as a swipe.
            if (abs(dx) < SWIPE_MIN_DISTANCE || abs(dx) < abs(e2.y - e1.y)) return false
            if (dx < 0) mTouchListener?.onSwipeNext() else mTouchListener?.onSwipePrevious()
            return true
        }
    })

    fun setTouchListener(listener: TouchListener?) {
        mTouchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    private companion object {
        const val SWIPE_MIN_DISTANCE = 100
    }
}
