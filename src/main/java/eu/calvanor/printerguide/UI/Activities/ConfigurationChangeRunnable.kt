/*
 * Rebuilds the comparison screen for a new Configuration by recomputing columns and display
 * metrics and re-adding header and list, then posts the spec popup update and schedules
 * ConfigurationChangeDelayedRunnable 500 ms later.
 */
package eu.calvanor.printerguide.UI.Activities

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper

internal class ConfigurationChangeRunnable(internal val activity: PrinterComparisonActivity, internal val newConfig: Configuration) : Runnable {
    override fun run() {
        activity.numberOfColumns = activity.getNumberOfPrintersToHeader()
        activity.windowManager.defaultDisplay.getMetrics(activity.dMetrics)
        activity.addListOfPrintersHeader(null, false)
        activity.addListOfPrinters(null)
        activity.updateScrollAnimationValues(newConfig)

        Handler().post(SpecPopupConfigurationRunnable(activity))
        // The delayed runnable reads numberOfColumns as set at the top of this method.
        Handler(Looper.getMainLooper()).postDelayed(ConfigurationChangeDelayedRunnable(this), 500)
    }
}
