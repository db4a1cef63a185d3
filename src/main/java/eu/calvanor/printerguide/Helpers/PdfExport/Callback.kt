/*
 * Reports how an export ends: a nullable error text or a result.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

interface Callback {
    fun onError(error: String?)
    fun onCompletion(data: Any)
}
