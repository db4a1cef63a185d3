/*
 * Snaps a horizontal RecyclerView so that an item's left edge rests on the list's left edge,
 * either when scrolling stops or when handleHorizontalScrollSnap is called. It also forwards each
 * scroll delta to the Callback.
 */
package eu.calvanor.printerguide.UI.CustomViews

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class SnapScrollListener(
        private val mCallback: Callback,
        private val recyclerView: RecyclerView)
    : RecyclerView.OnScrollListener() {

    interface Callback {
        fun willSnapScroll()
        fun onScrolled(dx: Int, dy: Int)
    }

    fun handleHorizontalScrollSnap() {
        val scrollByX = getScrollDistanceOfColumnClosestToLeft(recyclerView)
        recyclerView.smoothScrollBy(scrollByX, 0)
    }

    /**
     * Requires a LinearLayoutManager, or the cast fails. With an item width of 300, a left of -200
     * is more than half the width away, so it returns 100 to bring the next item to 0. A left of
     * -100 returns -100 so this item shows fully. If no holder is found, the result is 0.
     */
    private fun getScrollDistanceOfColumnClosestToLeft(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val holder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem) ?: return 0
        val itemView = holder.itemView

        val imageWidth = itemView.measuredWidth
        val scrollX = itemView.left

        return if (Math.abs(scrollX) > imageWidth / 2) {
            imageWidth - Math.abs(scrollX)
        } else {
            scrollX
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val scrollByX = getScrollDistanceOfColumnClosestToLeft(recyclerView!!)
            if (scrollByX != 0) {
                recyclerView.smoothScrollBy(scrollByX, 0)
            }

            // Runs on every idle state, including the one reached after the snap scroll finishes.
            mCallback.willSnapScroll()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        mCallback.onScrolled(dx, dy)
        super.onScrolled(recyclerView, dx, dy)
    }
}
