/*
 * Builds a PDF comparing printers and writes it to the app's files directory. generatePdf runs
 * three steps in order. First it fills a PdfExportData whose pages each hold up to four printers
 * and one value per printer in every specification row. Then it renders the bundled HTML asset
 * through Mustache with that data. Last it loads the HTML into a WebView with a PdfWebViewClient
 * that holds the callback. print turns a WebView into an A4 PDF stored under PDF_NAME, the same
 * file that generatePdfFromHtml deletes beforehand.
 */
package eu.calvanor.printerguide.Helpers.PdfExport

import android.annotation.SuppressLint
import android.app.Activity
import android.print.PdfPrint
import android.print.PrintAttributes
import android.util.Base64
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import com.samskivert.mustache.Mustache
import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Helpers.CalculationHelper
import eu.calvanor.printerguide.Helpers.GeneralHelper
import eu.calvanor.printerguide.Helpers.PrinterSpecification
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.Constants
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType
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
         * Shared by the delete in generatePdfFromHtml and the output of print, so both refer to
         * one file in filesDir.
         */
        internal const val PDF_NAME = "pdf_export.pdf"
        // The tablet's portrait column count
        private const val PRINTERS_PER_PAGE = 4

        /**
         * Returns once the WebView is loading; the export's outcome arrives later through
         * callback, not through this method.
         */
        fun generatePdf(
            printers: List<Printer>,
            specs: List<PrinterSpecification>,
            compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
            activity: Activity,
            callback: Callback
        ) {
            val pdfData = createPagesDataBasedOnPrinters(printers, specs, compSpecifications, activity)
            val html = combineHtmlWithPdfTemplateData(pdfData, activity)
            generatePdfFromHtml(html, activity, callback)
        }

        @SuppressLint("ResourceType")
        private fun createPagesDataBasedOnPrinters(
            printers: List<Printer>,
            specifications: List<PrinterSpecification>,
            compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
            activity: Activity
        ): PdfExportData {
            Log.d(Constants.TAG, "Creating Pdf Data Template...")
            // A fully opaque colour read as a string looks like "#ffrrggbb", and replacing "#ff"
            // with "#" leaves "#rrggbb" for the HTML; colours with any other alpha pass through
            // unchanged.
            val toreaBayColor = activity.resources.getString(R.color.toreaBay).replace("#ff","#")
            val emeraldColor = activity.resources.getString(R.color.emerald).replace("#ff","#")

            val pdf = PdfExportData()

            // prepare page factory function
            val createPage = PageFromSpecsBuilder(pdf, specifications, activity)

            // An icon's PNG in base64, as the template embeds it
            val base64Image = { imageId: Int ->
                Base64.encodeToString(activity.resources.openRawResource(imageId).use { it.readBytes() }, Base64.NO_WRAP)
            }

            // The first page exists before the loop, so an empty printers list adds no page and
            // pdf.pages stays empty.
            var currentPage = createPage()

            // One-based count of printers handled so far, used only for the page breaks below.
            var overallIteratorIndex = 0

            // Products
            for (printer in printers) {
                overallIteratorIndex++

                val pdfPrinter = PdfExportData.Printer()

                pdfPrinter.name = printer.name
                pdfPrinter.image_url = printer.imageUrl

                currentPage.printers.add(pdfPrinter)

                // specIndex addresses the matching row of currentPage.specifications, so each row
                // gains one value per printer, in printer order.
                for((specIndex, spec) in specifications.withIndex()){
                    val specValue = PdfExportData.SpecificationValue()
                    // Each printer must carry specifications; a null here throws and aborts the
                    // whole export.
                    val printerSpecifications = printer.specifications!!

                    when(spec.type) {
                        PrinterSpecificationsType.PAPER_FORMAT -> {
                            // A null format gives an empty cell, and any format not flagged a4 is
                            // shown as "A3".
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
                            specValue.value = "${printerSpecifications.colours}"
                        }
                        PrinterSpecificationsType.INK -> {
                            specValue.value = GeneralHelper.fromHtml(printerSpecifications.ink).toString()
                        }
                        PrinterSpecificationsType.PRINTER_RESOLUTION -> {
                            val resolution = printerSpecifications.resolution
                            specValue.value = if (resolution == null) "" else "${resolution.width} x ${resolution.height}"
                        }
                        PrinterSpecificationsType.DIMENSIONS -> {
                            val dimension = printerSpecifications.dimension
                            // Depth goes on a second line, e.g. width 40, height 30, depth 20
                            // gives "40 x 30" then "x20".
                            specValue.value = if (dimension == null) "" else "${dimension.width} x ${dimension.height}\nx${dimension.depth}"
                        }
                        PrinterSpecificationsType.ISO_PRINT_SPEED_MONO -> {
                            val speed = printerSpecifications.isoMonoSpeed
                            specValue.value = if (speed == null) "" else CalculationHelper.normalizeSpeedValue(speed.value)
                        }
                        PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR -> {
                            val speed = printerSpecifications.isoColourSpeed
                            specValue.value = if (speed == null) "" else CalculationHelper.normalizeSpeedValue(speed.value)
                        }
                        // The icons are picked as the comparison grid picks them.
                        PrinterSpecificationsType.INK_TECHNOLOGY -> {
                            specValue.value = base64Image(if (printerSpecifications.inkTank) R.mipmap.ic_ink_tank else R.mipmap.ic_ink)
                        }
                        PrinterSpecificationsType.SUITED_FOR -> {
                            val suited = printerSpecifications.suited
                            // Branch order decides the icon: a name containing "Photo" wins
                            // outright; ink-tank printers get an eco tank icon chosen by aPhoto;
                            // non-tank printers suited for home but not home office get the home
                            // icon; any other aHome printer gets the home office icon; everything
                            // else gets an empty cell.
                            val imageId = if (printer.name.contains("Photo")) R.mipmap.ic_photo
                            else if (suited != null && printerSpecifications.inkTank && !suited.aPhoto) R.mipmap.ic_eco_tank
                            else if (suited != null && printerSpecifications.inkTank && suited.aPhoto) R.mipmap.ic_eco_tank_photo
                            else if (suited != null && suited.aHome && !suited.aHomeOffice && !printerSpecifications.inkTank) R.mipmap.ic_expression_home
                            else if (suited != null && suited.aHome) R.mipmap.ic_home_office
                            else null
                            specValue.value = if (imageId == null) "" else base64Image(imageId)
                        }
                        // Each feature's entry lists the printers that have it; they show the
                        // spec's icon, the others nothing.
                        else -> {
                            // If the spec has no imageId or the printer is missing from the
                            // feature's list, the cell keeps the default value of a new
                            // SpecificationValue.
                            if (spec.imageId != null && compSpecifications[spec.type]?.any { it.sku == printer.sku } == true) {
                                specValue.value = base64Image(spec.imageId!!)
                            }
                        }
                    }

                    // For text rows the first printer in this list counts as the best value, so
                    // its order matters.
                    val comparedPrinters = compSpecifications[spec.type]
                    // A row counts as icons for the two fixed icon types or for any spec with an
                    // imageId; all other rows are text.
                    if (spec.type == PrinterSpecificationsType.INK_TECHNOLOGY || spec.type == PrinterSpecificationsType.SUITED_FOR || spec.imageId != null) {
                        // Icons: green when only one printer has the feature
                        specValue.is_text = false
                        // A feature's mark is drawn in this colour, as the grid tints it; the
                        // other icons keep their own colours.
                        specValue.is_mark = specValue.value.isNotEmpty() && spec.imageId != null
                        // The flags are exclusive. A filled feature cell is a mark, and a filled
                        // ink or suitability cell is a base64 image. A SUITED_FOR cell with no
                        // matching icon is empty and sets neither flag.
                        specValue.is_base64_image = specValue.value.isNotEmpty() && spec.imageId == null
                        // When exactly one printer is listed for the type, every cell in the row
                        // turns green, empty ones included.
                        specValue.color = if (comparedPrinters?.size == 1) emeraldColor else toreaBayColor
                    } else {
                        // Text: green when this printer has the best value
                        specValue.color = if (comparedPrinters?.isNotEmpty() == true && comparedPrinters[0].sku == printer.sku) emeraldColor else toreaBayColor
                    }
                    currentPage.specifications[specIndex].values.add(specValue)
                }

                // A page holds four printers; it is added when full and after the last printer.
                if (overallIteratorIndex % PRINTERS_PER_PAGE == 0 || overallIteratorIndex == printers.size) {
                    // With six printers a page is added after the fourth (4 % 4 == 0) and after
                    // the sixth (6 == size), giving pages of 4 and 2. A new page is still created
                    // after the last printer and is never added.
                    pdf.pages.add(currentPage)
                    currentPage = createPage()
                }
            }

            return pdf
        }

        private fun combineHtmlWithPdfTemplateData(pdfExportData: PdfExportData, activity: Activity) : String{
            Log.d(Constants.TAG, "Combining Html and the template data...")

            // Read the pdf export html document to be the source of the WebView page
            var htmlAsString: String
            try {
                // The whole asset is read in one read call sized by available(), and the bytes are
                // decoded with the platform's default charset.
                val ims = activity.resources.assets.open("pdf_export.html")

                val formArray = ByteArray(ims.available())
                ims.read(formArray)
                htmlAsString = String(formArray)
                ims.close()
            } catch (ioe: IOException) {
                Log.d(Constants.TAG, ioe.message)
                // An unreadable asset leaves an empty template, so Mustache renders an empty
                // string and the export still continues.
                htmlAsString = ""
            }

            //Fill the template with the data from the exportData
            val template = Mustache.compiler().compile(htmlAsString)
            // Template tags are resolved against the fields of pdfExportData, so renaming those
            // fields changes what the template finds.
            htmlAsString = template.execute(pdfExportData)
            return htmlAsString
        }

        @SuppressLint("SetJavaScriptEnabled")
        private fun generatePdfFromHtml(htmlAsString: String, activity: Activity, callback: Callback){
            try {
                Log.d(Constants.TAG, "Loading the html to a WebView...")
                val pdfExport = File(activity.filesDir, PDF_NAME)

                // An earlier export is removed first, so a file under PDF_NAME only appears again
                // once print writes it.
                if (pdfExport.exists()) {
                    pdfExport.delete()
                }

                val view = WebView(activity)
                // Cached resources, such as printer images referenced by image_url, are used
                // before the network is tried.
                view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                view.loadData(htmlAsString, "text/html; charset=utf-8", null)

                // No PDF is written here; this method ends once the WebView and its client are set
                // up, leaving completion to PdfWebViewClient and the callback.
                view.webViewClient = PdfWebViewClient(activity, callback)
            }
            catch (ex: Exception) {
                Log.e(Constants.TAG, ex.message)
                // Setup failures go to the callback instead of being thrown, so this step never
                // propagates an exception to generatePdf.
                callback.onError(ex.message)
            }
        }


        internal fun print(view: WebView, activity: Activity, callback: PdfPrint.CallbackPrint) {
            // A4 at 300 by 300 dpi with no minimum margins, leaving the page layout entirely to
            // the HTML.
            val printAttrs = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

            // The current time in milliseconds makes each job name distinct between exports.
            val jobName = (activity.getString(R.string.app_name) + " Document " +  Date().time.toString())

            // The output goes to filesDir under PDF_NAME, and PrintCallbackWrapper passes the
            // print result on to the given callback.
            PdfPrint(printAttrs)
                .print(view.createPrintDocumentAdapter(jobName), activity.filesDir, PDF_NAME, PrintCallbackWrapper(callback))
        }
    }
}
