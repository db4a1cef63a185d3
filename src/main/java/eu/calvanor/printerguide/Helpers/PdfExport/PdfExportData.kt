/*
 * A mutable model of the export: pages, each holding a number, its specifications with their
 * values, and a list of printers.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

class PdfExportData {
    val pages = ArrayList<Page>()

    class Page {
        var number = 0
        var specifications = ArrayList<Specification>()
        val printers = ArrayList<Printer>()
    }

    class Specification {
        /**
         * This is lateinit, so reading type before it is set throws
         * UninitializedPropertyAccessException.
         */
        lateinit var type: PrinterSpecificationsType
        var name = ""
        var values = ArrayList<SpecificationValue>()
    }

    class SpecificationValue {
        var value = ""
        var color = ""
        var is_text = true
        var is_base64_image = false
        var is_mark = false
    }

    class Printer {
        var name = ""
        /**
         * Unlike the other strings this one is nullable, though it starts empty.
         */
        var image_url: String? = ""
    }
}
