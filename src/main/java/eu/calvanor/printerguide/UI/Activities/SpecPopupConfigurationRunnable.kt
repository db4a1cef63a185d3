package eu.calvanor.printerguide.UI.Activities

import eu.calvanor.printerguide.UI.CustomViews.SpecPopup

/**
 * Custom Spec Popup behaviour when screen size changes
 */
class SpecPopupConfigurationRunnable(private val activity: PrinterComparisonActivity) : Runnable {
    override fun run() {
        // Repositions the popup against the activity's root content view after the screen size
        // changes.
        SpecPopup.onConfigurationChanged(activity.findViewById(android.R.id.content))
    }
}
