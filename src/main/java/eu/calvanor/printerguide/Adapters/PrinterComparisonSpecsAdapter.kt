/*
 * Fills a grid of comparison cells in which each row is one printer specification and each column
 * is one printer. onBindViewHolder turns a flat adapter position into a row and column, picks the
 * printer and specification for that cell, and hands both to ViewHolder.bindView. bindView first
 * clears everything a recycled view might still hold. It then reads the value for the
 * specification type as text, a yes/no flag or an icon, and colours it from the compSpecifications
 * map. The three tint colours are resolved once from the context when the adapter is built and are
 * shared by every cell.
 */
package eu.calvanor.printerguide.Adapters

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Helpers.CalculationHelper
import eu.calvanor.printerguide.Helpers.GeneralHelper
import eu.calvanor.printerguide.Helpers.PrinterSpecification
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

/**
 * numberColumns is the divisor in onBindViewHolder, so it must be above zero before any binding.
 * Only the size of elements is read here, and it sets the number of cells.
 */
class PrinterComparisonSpecsAdapter(var elements: IntArray,
                                    var specs: List<PrinterSpecification>,
                                    var printers: List<Printer>,
                                    var numberColumns: Int,
                                    var viewWidth: Int,
                                    var compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
                                    private val context: Context,
                                    private val didTapPrinterSpec: (PrinterSpecification) -> Unit,
                                    var isEditingModeOn: Boolean): RecyclerView.Adapter<PrinterComparisonSpecsAdapter.ViewHolder>(){

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // One specification per row, one printer per column. For example, position 7 with 3
        // columns gives row 2, and col = 7 - 2 * 3 = 1.
        val row = position / numberColumns
        val col = position - (row * numberColumns)
        // Columns past the last printer get a null printer, so bindView leaves that cell blank
        // apart from its width and click handling.
        val currentPrinter = if (col >= printers.count()) null else printers[col]
        // With an empty specs list every cell gets a null specification and stays blank.
        val currentSpec = if (specs.isNotEmpty()) specs[row] else null

        holder.bindView(currentPrinter, currentSpec, compSpecifications, colorBlue, colorGreen, colorGrey, didTapPrinterSpec, isEditingModeOn, context, viewWidth)
    }

    /**
     * Resolved once at construction and passed into every bind, so the same three instances are
     * used for all cells.
     */
    private val colorBlue = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.toreaBay))
    private val colorGreen = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.emerald))
    private val colorGrey = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.manatee))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view to its parent itself.
        val v = LayoutInflater.from(context).inflate(R.layout.printer_specification_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The count does not come from specs and printers, so elements must be sized to rows times
        // numberColumns for the grid to line up.
        return elements.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtView = itemView.findViewById<TextView>(R.id.printer_spec_text)
        private val imgView = itemView.findViewById<ImageView>(R.id.printer_spec_img)

        fun bindView(printer: Printer?,
                     specification: PrinterSpecification?,
                     compSpecifications: HashMap<PrinterSpecificationsType, List<Printer>>,
                     colorBlue: ColorStateList,
                     colorGreen: ColorStateList,
                     colorGrey: ColorStateList,
                     didTapPrinterSpec: (PrinterSpecification) -> Unit,
                     isEditingModeOn: Boolean,
                     context: Context,
                     viewWidth: Int) {

            // Sets the width on every bind so all columns match viewWidth whatever the layout file
            // declares.
            val lp = itemView.layoutParams
            lp.width = viewWidth
            itemView.layoutParams = lp

            // Recycled views keep their old listener, so it is cleared first; a cell without a
            // specification would otherwise call back with a previous row's specification.
            itemView.setOnClickListener(null)
            if (specification != null) {
                itemView.setOnClickListener {
                    didTapPrinterSpec(specification)
                }
            }

            // Both views start hidden and the text size is reset, so a recycled cell shows only
            // what this bind sets.
            txtView.visibility = View.GONE
            imgView.visibility = View.GONE
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.list_spec_default_text_size))

            // The value is filled in only when the printer has specifications and the row has a
            // specification; otherwise the cell stays empty and its tag is not changed.
            if (printer?.specifications != null && specification != null) {
                // Three result slots: non-empty text wins, then an icon resource (-1 means none),
                // then the boolean flag.
                var svalue = ""
                var booleanValue = false
                var imgValue = -1
                val specifications = printer.specifications!!
                // Holds the printers listed for this specification type; it drives the green
                // highlighting below.
                val comparedPrinters = compSpecifications[specification.type]

                when (specification.type) {
                    PrinterSpecificationsType.WIFI -> { booleanValue = specifications.wifi }
                    PrinterSpecificationsType.REAR_PAPER_PATH -> { booleanValue = specifications.rearPaperPath }
                    // A present format whose a4 flag is false is shown as "A3".
                    PrinterSpecificationsType.PAPER_FORMAT -> { svalue = if (specifications.format == null) "" else (if (specifications.format!!.a4) "A4" else "A3") }
                    PrinterSpecificationsType.COLOUR -> { svalue = "${specifications.colours}" }
                    PrinterSpecificationsType.INK -> { svalue = GeneralHelper.fromHtml(specifications.ink).toString() }
                    // Picks a tank or cartridge icon, using the gray variant only when editing and
                    // isActive is exactly false; a null isActive counts as active.
                    PrinterSpecificationsType.INK_TECHNOLOGY -> { imgValue = if (printer.specifications!!.inkTank) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_ink_tank_gray else R.mipmap.ic_ink_tank } else { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_ink_gray else R.mipmap.ic_ink } }
                    PrinterSpecificationsType.LAN -> { booleanValue = specifications.lan }
                    PrinterSpecificationsType.SCAN -> { booleanValue = specifications.scan }
                    PrinterSpecificationsType.FAX -> { booleanValue = specifications.fax }
                    PrinterSpecificationsType.CD_DVD_PRINT -> { booleanValue = specifications.cdDvd }
                    PrinterSpecificationsType.TOUCHSCREEN -> { booleanValue = specifications.touchscreen }
                    PrinterSpecificationsType.MEMORY_CARD_SLOT -> { booleanValue = specifications.memoryCard }
                    PrinterSpecificationsType.SCAN_TO_CLOUD -> { booleanValue = specifications.scantocloud }
                    PrinterSpecificationsType.EPSON_I_PRINT -> { booleanValue = specifications.iprint }
                    PrinterSpecificationsType.EMAIL_PRINT -> { booleanValue = specifications.emailPrint }
                    PrinterSpecificationsType.APPLE_AIR_PRINT -> { booleanValue = specifications.appleAirprint }
                    PrinterSpecificationsType.NFC -> { booleanValue = specifications.nfc }
                    PrinterSpecificationsType.ADF -> { booleanValue = specifications.adf }
                    PrinterSpecificationsType.PRINTER_RESOLUTION -> { svalue = if (specifications.resolution == null) "" else "${specifications.resolution!!.width} x ${specifications.resolution!!.height}" }
                    PrinterSpecificationsType.DUPLEX -> { booleanValue = specifications.duplex }
                    PrinterSpecificationsType.DIMENSIONS -> { svalue = if (specifications.dimension == null) "" else "${specifications.dimension!!.width} x ${specifications.dimension!!.height}\nx${specifications.dimension!!.depth}" }
                    PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR -> { svalue = if (specifications.isoColourSpeed == null) "" else CalculationHelper.normalizeSpeedValue(specifications.isoColourSpeed!!.value) }
                    PrinterSpecificationsType.ISO_PRINT_SPEED_MONO -> { svalue = if (specifications.isoMonoSpeed == null) "" else CalculationHelper.normalizeSpeedValue(specifications.isoMonoSpeed!!.value) }
                    // Checks are ordered: a name containing "Photo" wins first; then ink tank
                    // printers split on aPhoto; then home-only non-tank printers; then any aHome.
                    // For example, inkTank true with suited.aPhoto true gives the eco tank photo
                    // icon, while inkTank true with suited null reaches -1 and nothing is shown.
                    PrinterSpecificationsType.SUITED_FOR -> { imgValue = if (printer.name.contains("Photo")) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_photo_gray else R.mipmap.ic_photo } else if (specifications.suited != null && specifications.inkTank && specifications.suited!!.aPhoto == false) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_eco_tank_gray else R.mipmap.ic_eco_tank } else if (specifications.suited != null && specifications.inkTank && specifications.suited!!.aPhoto == true) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_eco_tank_photo_gray else R.mipmap.ic_eco_tank_photo } else if (specifications.suited != null && specifications.suited!!.aHome == true && specifications.suited!!.aHomeOffice == false && specifications.inkTank == false) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_expression_home_gray else R.mipmap.ic_expression_home } else if (specifications.suited != null && specifications.suited!!.aHome == true) { if (isEditingModeOn && specification.isActive == false) R.mipmap.ic_home_office_gray else R.mipmap.ic_home_office } else -1 }
                    // True only with two or more trays, for example paperTray = 2.
                    PrinterSpecificationsType.DUAL_PAPER_TRAYS -> { booleanValue = specifications.paperTray > 1 }
                }

                if (svalue.count() != 0) {
                    txtView.text = svalue
                    txtView.visibility = View.VISIBLE

                    // Text turns green when this printer's sku matches the first printer listed
                    // for the specification, and blue otherwise.
                    txtView.setTextColor(if (comparedPrinters?.isNotEmpty() == true && comparedPrinters[0].sku == printer.sku) colorGreen else colorBlue)
                } else if (imgValue != -1 || booleanValue) {
                    imgView.visibility = View.VISIBLE
                    // Flag types take their icon from the specification's imageId, which is
                    // asserted non-null; other icon types use imgValue.
                    imgView.setImageResource(if (booleanValue) specification.imageId!! else imgValue)
                    if (booleanValue) {
                        // The tint is gray when editing and the specification is inactive, green
                        // when exactly one printer is listed for this type, and blue otherwise.
                        ImageViewCompat.setImageTintList(imgView, if (isEditingModeOn && specification.isActive == false) colorGrey else if (comparedPrinters?.size == 1) colorGreen else colorBlue)
                    } else {
                        // Fixed icons keep their own colours, and clearing the tint stops a
                        // recycled view from keeping a previous cell's tint.
                        ImageViewCompat.setImageTintList(imgView, null)
                    }
                }

                // Runs after the green or blue text colour is chosen, so inactive rows in editing
                // mode always show gray text.
                if (isEditingModeOn && specification.isActive == false) {
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.grayChateau))
                }

                // The tag is set only on filled cells, so a blank recycled cell can still carry an
                // earlier printer's sku.
                itemView.tag = printer.sku
            }
        }
    }

    companion object {
        const val defaultSideMargin = 0
    }
}
