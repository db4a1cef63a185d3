/*
 * Delivers loaded Products via onCompletion, or a nullable error message via onError.
 */
package eu.calvanor.printerguide.Helpers

import eu.calvanor.printerguide.Database.Models.Products

interface DataCallback {
    fun onCompletion(data: Products)
    fun onError(error: String?)
}
