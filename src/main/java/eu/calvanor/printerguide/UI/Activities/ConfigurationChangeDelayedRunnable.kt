/*
 * Runs the delayed second half of a configuration change: rebuilds the switch buttons, then
 * resyncs the page control's columns and first page with the activity and re-snaps horizontal
 * scrolling.
 */
package eu.calvanor.printerguide.UI.Activities

internal class ConfigurationChangeDelayedRunnable(private val parent: ConfigurationChangeRunnable) : Runnable {
    override fun run() {
        activity.addSwitchButtons()
        activity.updateSwitchButtonsVisibility(activity.isEditingMode())
        activity.updateSwitchButtonPosition()
        activity.holder.pageControl.numberOfDisplayingColumns = activity.numberOfColumns
        activity.holder.pageControl.currentPage = activity.getDisplayingLeftPrinterIndex()
        activity.holder.handleHorizontalScrollSnap()
    }

    private val activity = parent.activity
}
