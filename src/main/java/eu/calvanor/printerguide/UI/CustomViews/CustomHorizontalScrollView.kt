/*
 * A HorizontalScrollView that can also move its first child vertically and reports scroll events
 * through three replaceable callbacks. dispatchTouchEvent tracks the finger offset. While the
 * gesture detector has not judged the drag vertical, it scrolls the child by vertical moves.
 * onInterceptTouchEvent does not take a touch when the detector reports a vertical scroll.
 * onScrollChanged forwards each offset change and starts a polling handler that signals the end
 * once changes stop.
 */
package eu.calvanor.printerguide.UI.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView(context: Context, attributeSet: AttributeSet) : HorizontalScrollView(context, attributeSet) {

    /**
     * A scroll counts as ended once more than this many milliseconds pass with no onScrollChanged.
     */
    private val SCROLL_DELAY = 100L

    private var mCurrentlyTouching = false
    private val yScrollDetector = YScrollDetector()
    private var gestureDetector = GestureDetector(context, yScrollDetector)
    /**
     * These hold the view's position minus the raw finger position at the last handled event. The
     * difference from the current values gives the finger's movement since then.
     */
    private var lastVarX = -1f
    private var lastVarY = 0f

    private var callback: (Int, Int) -> Unit = { _, _ -> }
    private var didFinishScrolling: () -> Unit = {}
    private var didScrollingEnded: () -> Unit = {}

    /**
     * -1 means no ScrollStateHandler is pending. Any other value is the time of the latest scroll
     * change.
     */
    private var lastScrollUpdate = -1L
    private var childScroll = getChildAt(0)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        callback(l, oldl)

        // Only the first change after an idle period posts the handler. Later changes just refresh
        // the timestamp, so each burst of scrolling has one poller.
        if (lastScrollUpdate == -1L) postDelayed(ScrollStateHandler(), SCROLL_DELAY)
        lastScrollUpdate = System.currentTimeMillis()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (gestureDetector.onTouchEvent(ev)) false
        else super.onInterceptTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mCurrentlyTouching = true
                    yScrollDetector.resetIsScroll(true)
                    // Moves are measured from this touch, not from the last gesture.
                    lastVarX = this@CustomHorizontalScrollView.x - rawX
                    lastVarY = this@CustomHorizontalScrollView.y - rawY
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mCurrentlyTouching = false
                    didFinishScrolling()
                    yScrollDetector.resetIsScroll(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Mostly vertical drags are passed on to the first child as a vertical scroll
                    if (!yScrollDetector.isScrollY) {
                        val varX = this@CustomHorizontalScrollView.x - rawX
                        val varY = this@CustomHorizontalScrollView.y - rawY

                        // If the finger moves down 30 px, rawY rises by 30, varY falls by 30 and
                        // deltaY is 30. scrollBy(0, -30) then carries the child's content along
                        // with the finger.
                        val deltaY = lastVarY - varY
                        val deltaX = lastVarX - varX

                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            // The field was read in the constructor, which runs before inflated
                            // children are added, so it can still be null here.
                            if (childScroll == null) {
                                childScroll = getChildAt(0)
                            }

                            childScroll.scrollBy(0, -deltaY.toInt())
                        }

                        // These are updated even when no vertical scroll was applied, so the next
                        // delta covers only the newest move.
                        lastVarX = varX
                        lastVarY = varY
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private inner class ScrollStateHandler : Runnable {
        override fun run() {
            // Re-posts every SCROLL_DELAY ms until the last change is older than that. It then
            // clears the marker, so the next scroll starts a new handler.
            if (System.currentTimeMillis() - lastScrollUpdate > SCROLL_DELAY) {
                lastScrollUpdate = -1L
                didScrollingEnded()
            } else {
                postDelayed(this, SCROLL_DELAY)
            }
        }
    }

    class YScrollDetector(isScrollY: Boolean = true) : GestureDetector.SimpleOnGestureListener() {

        var isScrollY = isScrollY
            private set

        fun resetIsScroll(isScrollY: Boolean) {
            this.isScrollY = isScrollY
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // A step counts as vertical when its vertical part is at least half the horizontal
            // part. With distanceX 10, a distanceY of 5 gives true and 4 gives false.
            isScrollY = Math.abs(distanceY) >= Math.abs(distanceX) / 2
            return isScrollY
        }
    }

    fun addOnScrollListener(callback: (Int, Int) -> Unit) {
        this.callback = callback
    }

    fun didFinishScrollingListener(didFinishScrolling: () -> Unit) {
        this.didFinishScrolling = didFinishScrolling
    }

    fun didScrollingEndedListener(didScrollingEnded: () -> Unit) {
        this.didScrollingEnded = didScrollingEnded
    }

    /**
     * This is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It says nothing about a
     * fling still running.
     */
    fun isCurrentlyScrolling(): Boolean {
        return mCurrentlyTouching
    }

    fun getComputedScrollRange(): Int {
        return computeHorizontalScrollRange()
    }
}
