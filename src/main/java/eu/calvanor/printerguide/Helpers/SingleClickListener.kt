/*
 * Ignores a click arriving within 600 ms of the previous one, timed by uptime, and forwards the
 * others to onSingleClick.
 */
package eu.calvanor.printerguide.Helpers

import android.os.SystemClock
import android.view.View

abstract class SingleClickListener : View.OnClickListener {
    private var mLastClickTime: Long = 0

    // Called when a click is not within MIN_CLICK_INTERVAL of the previous one.
    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val uptime = SystemClock.uptimeMillis()
        val elapsedTime = uptime - mLastClickTime

        // The time is stored even for ignored clicks, so steady rapid tapping stays blocked until
        // a 600 ms pause.
        mLastClickTime = uptime

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return

        onSingleClick(v)
    }

    companion object {
        private const val MIN_CLICK_INTERVAL = 600L
    }
}
