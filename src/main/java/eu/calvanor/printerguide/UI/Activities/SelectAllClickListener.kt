package eu.calvanor.printerguide.UI.Activities

import android.view.View

/**
 * On Click listener to select all the cells on the comparison screen
 */
class SelectAllClickListener(private val activity: PrinterComparisonActivity): View.OnClickListener {

    override fun onClick(view: View?) {
        // Passes true to select every cell; the clicked view is ignored.
        activity.didClickSelectAllButton(true)
    }
}
