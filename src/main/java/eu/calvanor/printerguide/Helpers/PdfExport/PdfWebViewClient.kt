/*
 * Runs the last step of the export. When the WebView finishes loading, the page goes to
 * PdfGenerationHelper.print. The outcome reaches the Callback either as the file named
 * PdfGenerationHelper.PDF_NAME in the app's files directory or as an error. HTTP errors and load
 * errors also go straight to the same Callback. Each of these hooks calls the callback on its own,
 * so nothing here stops one load from reporting more than once.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

import android.app.Activity
import android.print.PdfPrint
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import eu.calvanor.printerguide.Utils.Constants
import java.io.File

// Prints the loaded page to a PDF file once loading has finished
internal class PdfWebViewClient(private val activity: Activity, private val callback: Callback) :
    WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d(Constants.TAG, "Saving Pdf on disk...")
        // The `view!!` throws if the WebView passes null.
        PdfGenerationHelper.print(view!!, activity, object : PdfPrint.CallbackPrint {
            override fun success(path: String?) {
                // The path given to success is ignored, and the file is built again from filesDir
                // and PDF_NAME.
                callback.onCompletion(File(activity.filesDir, PdfGenerationHelper.PDF_NAME))
            }

            override fun onFailure() {
                // A print failure carries no message, so onError gets null.
                callback.onError(null)
            }
        })
    }

    override fun onReceivedHttpError(
        view: WebView?, request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        Log.e(Constants.TAG, errorResponse?.toString())
        // The message is the response's toString, or null when no response is given.
        callback.onError(errorResponse?.toString())
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        Log.e(Constants.TAG, error?.toString())
        callback.onError(error?.toString())
    }
}
