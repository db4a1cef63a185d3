/*
 * A callable that creates one page from the given specifications, filling only its number and
 * specification entries; it does not add the page to the data, and the page's printer list stays
 * empty.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

import android.app.Activity
import eu.calvanor.printerguide.Helpers.PrinterSpecification

// Builds the next page, listing the upper-cased names of the given specifications
internal class PageFromSpecsBuilder(private val data: PdfExportData, private val specs: List<PrinterSpecification>, private val activity: Activity) :
    () -> PdfExportData.Page {
    override fun invoke(): PdfExportData.Page {
        val page = PdfExportData.Page()
        // The number is one past the pages already in data, so with 2 pages it is 3. Calling it
        // again before the page is added gives the same number.
        page.number = data.pages.size + 1
        specs.forEach {
            val exportSpec = PdfExportData.Specification()
            exportSpec.type = it.type
            var name = activity.getString(it.nameId)
            // The no-argument toUpperCase uses the device's default locale.
            name = name.toUpperCase()
            // Line breaks in the resource string become single spaces.
            name = name.replace("\n", " ")
            exportSpec.name = name
            page.specifications.add(exportSpec)
        }
        return page
    }
}
