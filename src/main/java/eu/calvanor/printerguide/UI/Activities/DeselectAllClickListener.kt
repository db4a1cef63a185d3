package eu.calvanor.printerguide.UI.Activities

import android.view.View

/**
 * On Click listener to deselect all the cells on the comparison screen
 */
class DeselectAllClickListener(private val activity: PrinterComparisonActivity): View.OnClickListener {

    override fun onClick(view: View) {
        // Passes false to the shared handler, so every cell is deselected.
        activity.didClickSelectAllButton(false)
    }
}
