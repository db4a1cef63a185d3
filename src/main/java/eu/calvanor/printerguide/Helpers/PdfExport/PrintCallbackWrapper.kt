/*
 * Passes each PdfPrint.CallbackPrint call unchanged to the wrapped callback; its success declares
 * the path non-null.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

import android.print.PdfPrint

class PrintCallbackWrapper(private val callback: PdfPrint.CallbackPrint) :
    PdfPrint.CallbackPrint {

    override fun success(path: String) {
        callback.success(path)
    }

    override fun onFailure() {
        callback.onFailure()
    }
}
