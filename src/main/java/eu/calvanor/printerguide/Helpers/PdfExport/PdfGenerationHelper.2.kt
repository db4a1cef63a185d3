package eu.calvanor.printerguide.Helpers.PdfExport

import android.annotation.SuppressLint
import android.app.Activity
import android.print.PdfPrint
import android.print.PrintAttributes
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import com.samskivert.mustache.Mustache
import eu.calvanor.printerguide.R
import java.io.File
import java.io.IOException
import java.util.Date

/**
 * Combines an HTML template with export data, loads the result into a WebView and
 * writes it to a PDF file in the app's files directory.
 */
class PdfGenerationHelper {

    companion object {

        /**
         * Returns the filled template; if the asset cannot be read, the template is empty and so
         * is the returned HTML.
         */
        private fun combineHtmlWithPdfTemplateData(pdfExportData: PdfExportData, activity: Activity) : String{
            Log.d("PrinterGuide", "Combining Html and the template data...")

            // Read the pdf export html document to be the source of the WebView page
            var htmlAsString: String
            try {
                val ims = activity.resources.assets.open("pdf_export.html")

                val formArray = ByteArray(ims.available())
                ims.read(formArray)
                htmlAsString = String(formArray)
                ims.close()
            } catch (ioe: IOException) {
                Log.d("PrinterGuide", ioe.message)
                // No error reaches the caller from here, so an unreadable asset still goes on to
                // render an empty page.
                htmlAsString = ""
            }

            //Fill the template with the data from the exportData
            val template = Mustache.compiler().compile(htmlAsString)
            // Mustache tags in the asset are resolved against the fields of pdfExportData.
            htmlAsString = template.execute(pdfExportData)
            return htmlAsString
        }

        @SuppressLint("SetJavaScriptEnabled")
        private fun generatePdfFromHtml(htmlAsString: String, activity: Activity, callback: Callback){
            try {
                Log.d("PrinterGuide", "Loading the html to a WebView...")
                val pdfExport = File(activity.filesDir, "pdf_export.pdf")

                // Every export writes to the same file name, so an earlier export is removed
                // first.
                if (pdfExport.exists()) {
                    pdfExport.delete()
                }

                val view = WebView(activity)
                view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                view.loadData(htmlAsString, "text/html; charset=utf-8", null)

                view.webViewClient = GeneratePdfWebViewClient(activity, callback)
            }
            catch (ex: Exception) {
                Log.e("PrinterGuide", ex.message)
                // Failures while setting up the WebView are reported through the callback instead
                // of being thrown.
                callback.onError(ex.message)
            }
        }


        internal fun print(view: WebView, activity: Activity, callback: PdfPrint.CallbackPrint) {
            // A4 at 300x300 dpi with no minimum margins.
            val printAttrs = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

            // The millisecond timestamp gives each print job its own name.
            val jobName = (activity.getString(R.string.app_name) + " Document " +  Date().time.toString())

            // Writes to the same file that generatePdfFromHtml clears beforehand.
            PdfPrint(printAttrs)
                .print(view.createPrintDocumentAdapter(jobName), activity.filesDir, "pdf_export.pdf", PrintCallbackAdapter(callback))
        }
    }
}
