/*
 * Handles the buttons on the printer cells of the comparison screen. After a removal succeeds, the
 * callback either empties the screen and reopens printer selection when no favorites remain, or
 * shrinks the page control by one and rebuilds the headers, lists and switch buttons from the
 * returned Products.
 */
package eu.calvanor.printerguide.UI.Activities

import android.content.Intent
import android.view.View
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.Constants

/**
 * The add cell opens printer selection, and the remove icon removes the favorite whose id is the
 * view's tag.
 */
class PrinterButtonClickListener(private val activity: PrinterComparisonActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.printer_selection_cell_add -> activity.startActivityForResult(Intent(activity, PrinterSelectionActivity::class.java), Constants.PRINTER_SELECTION_REQUEST_CODE)
            R.id.printer_comparison_cell_image_remove -> {
                DatabaseHelper.removeFavorite(v.tag as String, object: DataCallback {
                    override fun onCompletion(data: Products) {
                        if (data.favorites.isEmpty()) {
                            activity.favorites.clear()
                            activity.holder.listHeader.adapter = null
                            activity.holder.listPrintersData.adapter = null
                            activity.startActivityForResult(Intent(activity.context, PrinterSelectionActivity::class.java), Constants.PRINTER_SELECTION_REQUEST_CODE)
                        } else {
                            activity.holder.pageControl.numberOfPages = activity.holder.pageControl.numberOfPages - 1
                            // The removed id's position in activity.favorites sets the page one to
                            // its left: removing index 3 lands on page 2, while removing index 0,
                            // or an id that is not found (-1), lands on page 0.
                            val index = activity.favorites.indexOf(v.tag)
                            activity.holder.pageControl.currentPage = if (index > 0) index - 1 else 0
                            activity.addListOfPrintersHeader(data, forceEditingMode = false)
                            activity.setSpanCount = true
                            activity.addListOfPrinters(data)
                            activity.addSwitchButtons()
                            activity.updateSwitchButtonPosition()
                            // Switch buttons are always shown here, unlike the result callback,
                            // which follows isEditingMode().
                            activity.updateSwitchButtonsVisibility(true)
                        }
                    }

                    // Failures leave the screen as it was.
                    override fun onError(error: String?) {

                    }
                })
            }
        }
    }
}
