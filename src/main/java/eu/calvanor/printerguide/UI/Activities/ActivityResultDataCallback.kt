/*
 * Rebuilds the comparison screen's header and printer lists from the returned Products with
 * editing mode forced on, then refreshes the page control and switch buttons.
 */
package eu.calvanor.printerguide.UI.Activities

import android.os.Handler
import android.os.Looper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback

class ActivityResultDataCallback(private val activity: PrinterComparisonActivity) : DataCallback {
    override fun onCompletion(data: Products) {
        activity.addListOfPrintersHeader(data, forceEditingMode = true)
        activity.addListOfPrinters(data)
        // Posted to the main looper so these page and switch-button steps run in a later
        // main-thread pass, after the header and list calls above have returned.
        Handler(Looper.getMainLooper()).post {
            activity.holder.pageControl.numberOfPages = activity.favorites.size
            activity.holder.pageControl.currentPage = activity.getDisplayingLeftPrinterIndex()
            activity.addSwitchButtons()
            activity.updateSwitchButtonPosition()
            activity.updateSwitchButtonsVisibility(activity.isEditingMode())
        }
    }

    override fun onError(error: String?) {}
}
