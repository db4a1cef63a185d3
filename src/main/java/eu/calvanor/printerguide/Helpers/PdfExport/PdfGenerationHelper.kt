package eu.calvanor.printerguide.Helpers.PdfExport

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Helpers.CalculationHelper
import eu.calvanor.printerguide.Helpers.GeneralHelper
import eu.calvanor.printerguide.Helpers.PrinterSpecification
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

class PdfGenerationHelper {

    companion object {
        private const val PDF_NAME = "pdf_export.pdf"

        fun generatePdf(
            printers: List<Printer>,
            specs: List<PrinterSpecification>,
            compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
            activity: Activity,
            callback: Callback
        ) {
            // The page data must be built first, then merged into the HTML template, and only then
            // rendered to PDF.
            val pdfData = createPagesDataBasedOnPrinters(printers, specs, compSpecifications, activity)
            val html = combineHtmlWithPdfTemplateData(pdfData, activity)
            generatePdfFromHtml(html, activity, callback)
        }

        /**
         * Color resource ids are passed to getString on purpose, so the lint resource-type check
         * is silenced here.
         */
        @SuppressLint("ResourceType")
        private fun createPagesDataBasedOnPrinters(
            printers: List<Printer>,
            specifications: List<PrinterSpecification>,
            compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
            activity: Activity
        ): PdfExportData {
            Log.d("PrinterGuide","Creating Pdf Data Template...")
            // Color resources come back as "#AARRGGBB" text. Removing an opaque "#ff" prefix
            // leaves the six-digit form HTML expects, e.g. "#ff123456" becomes "#123456". Colors
            // with any other alpha keep eight digits.
            val toreaBayColor = activity.resources.getString(R.color.toreaBay).replace("#ff","#")
            val emeraldColor = activity.resources.getString(R.color.emerald).replace("#ff","#")

            val pdf = PdfExportData()

            // prepare page factory function
            val createPage: () -> PdfExportData.Page = {
                val page = PdfExportData.Page()
                for (spec in specifications) {
                    val pdfSpecification = PdfExportData.Specification()
                    pdfSpecification.type = spec.type
                    page.specifications.add(pdfSpecification)
                }
                page
            }

            var currentPage = createPage()

            var overallIteratorIndex = 0

            // Products
            for (printer in printers) {
                overallIteratorIndex++

                val pdfPrinter = PdfExportData.Printer()

                pdfPrinter.name = printer.name
                pdfPrinter.image_url = printer.imageUrl

                currentPage.printers.add(pdfPrinter)

                for(spec in specifications){
                    val specValue = PdfExportData.SpecificationValue()
                    // Throws if a printer has no specifications.
                    val printerSpecifications = printer.specifications!!

                    when(spec.type) {
                        PrinterSpecificationsType.PAPER_FORMAT -> {
                            // A missing format gives an empty cell. Any format that is not A4 is
                            // shown as A3.
                            specValue.value = if(printerSpecifications.format == null) {
                                ""
                            } else {
                                val format = printerSpecifications.format
                                if (format!!.a4) {
                                    "A4"
                                } else {
                                    "A3"
                                }
                            }
                        }
                        PrinterSpecificationsType.COLOUR -> {
                            specValue._base64_image_placeholder_unused()
                        }
                        else -> {}
                    }
                }
            }

            return pdf
        }

    }
}
