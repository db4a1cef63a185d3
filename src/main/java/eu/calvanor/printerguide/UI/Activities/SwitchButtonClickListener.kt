/*
 * Swaps a pair of adjacent favorites when a switch button is tapped, then rebuilds the header and
 * printer lists from the reordered Products while isSwitching is set.
 */
package eu.calvanor.printerguide.UI.Activities

import android.view.View
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback

/**
 * On Click listener that handles switching 2 printers in order from favorite list
 */
class SwitchButtonClickListener(private val activity: PrinterComparisonActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The pair's left index is the first visible header's favorite index plus the tapped
        // button's position: a first visible favorite at 2 and the second button (index 1) give 3,
        // so favorites 3 and 4 are swapped.
        val leftPrinterIndex = activity.favorites.indexOf(activity.getVisibleHeaderPrintersViews().first().tag) + activity.switchButtons.indexOf(v)

        if (leftPrinterIndex >= activity.favorites.size - 1)
            return

        val leftPrinterId = activity.holder.listHeader.layoutManager.findViewByPosition(leftPrinterIndex).tag as String
        val rightPrinterId = activity.holder.listHeader.layoutManager.findViewByPosition(leftPrinterIndex+1).tag as String

        DatabaseHelper.switchFavorites(leftPrinterId, rightPrinterId, object: DataCallback {
            override fun onCompletion(data: Products) {
                activity.isSwitching = true
                activity.addListOfPrintersHeader(data, false)
                activity.addListOfPrinters(data)
                activity.isSwitching = false
            }

            override fun onError(error: String?) {

            }
        })
    }
}
