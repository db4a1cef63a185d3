/*
 * Exports the printers shown in the comparison list to a PDF and opens the system share sheet for
 * it. On click it locks the screen behind an exporting overlay, hands the adapter's printers,
 * specs and compared specifications to PdfGenerationHelper, and in the callback either shares the
 * generated file through a FileProvider URI or shows an error snackbar. Both paths end by hiding
 * the overlay and restoring the UI.
 */
package eu.calvanor.printerguide.UI.Activities

import android.content.Intent
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.content.FileProvider
import android.view.View
import android.view.WindowManager
import eu.calvanor.printerguide.Adapters.PrinterComparisonSpecsAdapter
import eu.calvanor.printerguide.Helpers.AnimationHelper
import eu.calvanor.printerguide.Helpers.PdfExport.Callback
import eu.calvanor.printerguide.Helpers.PdfExport.PdfGenerationHelper
import eu.calvanor.printerguide.R
import java.io.File

/**
 * On Click listener to export as PDF the printer comparison page
 */
class ExportPdfClickListener(val holder: PrinterComparisonActivity.Holder, val activity: PrinterComparisonActivity): View.OnClickListener {

    override fun onClick(v: View?) {

        // Passing true hides the edit button, disables export, fades the overlay in to 0.55 and
        // makes the window ignore touches until a false call clears that flag; each callback hides
        // the overlay separately.
        val isExportingPdf = {isExporting: Boolean ->
            AnimationHelper.addShowHideAnimation(holder.bttEdit, !isExporting)
            holder.bttExport.isEnabled = !isExporting
            if(isExporting) {
                holder.bttExport.show()
                AnimationHelper.addShowHideAnimation(holder.viewExporting, isExporting, 0.55f)
                activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            } else {
                holder.bttExport.hide()
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }

        val adapter = holder.listPrintersData.adapter as PrinterComparisonSpecsAdapter
        // Printers without specifications are dropped; if none remain, the click does nothing and
        // the UI is never locked.
        val printers = adapter.printers.filter { it.specifications != null }
        if (printers.isNotEmpty()){
            isExportingPdf(true)
            PdfGenerationHelper.generatePdf(
                printers,
                adapter.specs,
                adapter.compSpecifications,
                activity,
                object : Callback {
                    override fun onCompletion(data: Any) {

                        // The callback's data is cast to the generated File, which throws if it is
                        // anything else; the authority string must match the app's FileProvider
                        // declaration.
                        val uri = FileProvider.getUriForFile(activity, "eu.calvanor.printerguide.provider", data as File)

                        // Create the intent
                        val intent = Intent()
                            .setAction(Intent.ACTION_SEND)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setType("application/pdf")
                            .putExtra(Intent.EXTRA_STREAM, uri)

                        // Start share activity
                        activity.startActivity(intent)
                        Handler().post {
                            AnimationHelper.addShowHideAnimation(holder.viewExporting, isShow = false)
                        }
                        // Touches and buttons are unlocked 500 ms after the share activity is
                        // started.
                        Handler().postDelayed({
                            isExportingPdf(false)
                        }, 500)
                    }

                    override fun onError(error: String?) {
                        isExportingPdf(false)
                        AnimationHelper.addShowHideAnimation(holder.viewExporting, isShow = false)
                        Snackbar.make(holder.bttExport.parent as View, R.string.pdf_export_error, Snackbar.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
