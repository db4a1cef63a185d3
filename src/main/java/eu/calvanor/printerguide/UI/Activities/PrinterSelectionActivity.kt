/*
 * Lets the user pick a printer from a list that DatabaseHelper supplies, by typing a search term
 * and ticking feature filters, and returns the chosen printer's view tag to the calling activity.
 * onCreate builds the fixed filter list and requests the data; the callback sorts the printers,
 * stores the favourite SKUs and shows the highlighted ones. Holder finds the views and wires the
 * listeners: typing switches between the highlighted list and a search, and the filter button
 * slides in a panel whose checkbox states live in the FilterSelection objects. isAnyFilterSelected
 * copies those objects back from the filter adapter, so it must run before the filter flags are
 * read.
 */
package eu.calvanor.printerguide.UI.Activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import eu.calvanor.printerguide.Adapters.PrinterFilterSelectionAdapter
import eu.calvanor.printerguide.Adapters.PrinterSelectionAdapter
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.Helpers.FilterSelection
import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.Constants
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

class PrinterSelectionActivity : AppCompatActivity() {

    /**
     * Holds the printers sorted by name once the data arrives, and stays empty until then.
     */
    private var printers: List<Printer> = emptyList()
    /**
     * Set in onCreate after setContentView, because Holder looks its views up by id; any listener
     * that runs earlier would hit an uninitialised property.
     */
    private lateinit var holder: Holder
    /**
     * Built once in addFiltersSelectionList, but isAnyFilterSelected replaces it with the filter
     * adapter's items once that adapter exists. showPrintersWithSearchTerm finds each type with
     * first(), which throws if a type was never added.
     */
    private var filters = ArrayList<FilterSelection>()
    /**
     * SKUs listed here are left out of both the highlighted list and the search results.
     */
    private var favorites: List<String> = emptyList()

    /**
     * Given to the filter adapter so that each checkbox tap updates the filter button icon:
     * ic_btt_filter when any option is ticked, ic_btt_filter_active when none is.
     */
    private val didPressFilterCheckbox = object: View.OnClickListener {
        override fun onClick(view: View) {
            holder.bttFilter.setBackgroundResource(
                    if (isAnyFilterSelected()) R.mipmap.ic_btt_filter
                    else R.mipmap.ic_btt_filter_active
            )
        }
    }

    /**
     * Given to the printer adapter; it returns the tapped view's tag as a string under
     * Constants.PRINTER_ADD and closes the activity.
     */
    private val didPressAddPrinter = object: View.OnClickListener {
        override fun onClick(view: View) {
            val result = Intent()
            result.putExtra(Constants.PRINTER_ADD, view.tag.toString())
            // The result code is 1, not RESULT_OK (which is -1), so the caller has to check for 1.
            setResult(1, result)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_selection)

        // Must come after setContentView, or every findViewById in Holder would find nothing.
        holder = Holder(this)

        // The filters exist before any data arrives, so the filter panel and the search can run
        // even while the printer list is still empty.
        addFiltersSelectionList()

        DatabaseHelper.getPrinterData(object: DataCallback {
            override fun onCompletion(data: Products) {
                // The two lists are assigned only here, and only for a non-empty list. Until then
                // both show methods find no printers.
                if (data.printers.isNotEmpty()) {
                    // sortedBy returns a new list in name order; both show methods keep that order
                    // because filter preserves it.
                    printers = data.printers.sortedBy { it.name }
                    favorites = data.favorites
                    showPopularPrinters()
                }
            }

            override fun onError(error: String?) {

            }
        })
    }

    /**
     * Shows only highlighted printers that are not favourites and never shows the no-results view,
     * even when that list is empty.
     */
    internal fun showPopularPrinters() {

        // The layout manager is only chosen while no adapter is set, so the first call fixes it:
        // one column in portrait and two in landscape.
        if (holder.listPrinters.adapter == null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.listPrinters.layoutManager = LinearLayoutManager(this)
            } else {
                holder.listPrinters.layoutManager = GridLayoutManager(this, 2)
            }
        }
        // For example, with A highlighted and a favourite, B highlighted and C not highlighted,
        // only B is listed.
        val list = printers.filter { !favorites.contains(it.sku) }
                .filter { it.highlighted }

        // A new adapter is built on every call; the popular list passes true, while the search
        // passes false.
        holder.listPrinters.adapter = PrinterSelectionAdapter(list, this, didPressAddPrinter, true)
        holder.linearNoResults.visibility = View.INVISIBLE

    }

    /**
     * Keeps the non-favourite printers whose name, headline or SKU contains the term, ignoring
     * case, and, when any filter is ticked, that meet every ticked criterion.
     */
    internal fun showPrintersWithSearchTerm(searchTerm: String) {

        // Runs first because it also refreshes filters from the adapter, so the lookups below read
        // the current checkbox states.
        val anyFilterSelected = isAnyFilterSelected()
        // Index 0 is A4 and index 1 is A3, in the order addFiltersSelectionList adds them;
        // changing that order would swap the two flags.
        val filterPaper = filters.filter { it.type == PrinterSpecificationsType.PAPER_FORMAT }.first()
        // Each flag is ANDed with anyFilterSelected, so when nothing is ticked every flag is
        // false.
        val filterA4 = anyFilterSelected && filterPaper.group_filters[0].is_active
        val filterA3 = anyFilterSelected && filterPaper.group_filters[1].is_active

        // Index 0 is the cartridge option and index 1 the ink tank option.
        val filterInkTechnology = filters.filter { it.type == PrinterSpecificationsType.INK_TECHNOLOGY }.first()
        val filterInkCartridge =  anyFilterSelected && filterInkTechnology.group_filters[0].is_active
        val filterInkTank = anyFilterSelected && filterInkTechnology.group_filters[1].is_active


        val filterColor = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.COLOUR }.first().is_active
        val filterScan = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.SCAN }.first().is_active
        val filterFax = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.FAX }.first().is_active
        val filterWiFi = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.WIFI }.first().is_active
        val filterLAN = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.LAN }.first().is_active
        val filterDuplex = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.DUPLEX }.first().is_active
        val filterADF = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.ADF }.first().is_active
        val filterCDDVDPrint = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.CD_DVD_PRINT}.first().is_active
        val filterTouchscreen = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.TOUCHSCREEN}.first().is_active
        val filterMemoryCardSlot = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.MEMORY_CARD_SLOT}.first().is_active
        val filterRearPaperPath = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.REAR_PAPER_PATH}.first().is_active
        val filterDualPaperTrays = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.DUAL_PAPER_TRAYS}.first().is_active
        val filterNFC = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.NFC}.first().is_active
        val filterEpsonIPrint = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.EPSON_I_PRINT}.first().is_active
        val filterEmailPrint = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.EMAIL_PRINT}.first().is_active
        val filterAppleAirPrint = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.APPLE_AIR_PRINT}.first().is_active
        val filterScanCloud = anyFilterSelected && filters.filter { it.type == PrinterSpecificationsType.SCAN_TO_CLOUD}.first().is_active

        // contains with an empty term is true for every string, so an empty search with filters
        // ticked lists every non-favourite printer that passes the filters.
        val list = printers.filter { !favorites.contains(it.sku) }.filter {
            (it.name.contains(searchTerm, true) ||
                    it.headline.contains(searchTerm, true) ||
                    it.sku.contains(searchTerm, true)) &&
                    (!anyFilterSelected || it.specifications?.run {
                        // A missing format, or an a4 value that is not true, fails the A4 filter;
                        // a printer whose specifications are null fails whenever any filter is
                        // ticked.
                        if (filterA4 && format?.a4 != true) return@run false
                        if (filterA3 && format?.a3 != true) return@run false
                        // An ink tank printer passes when the ink tank filter is on
                        if ((filterInkCartridge || filterInkTank)) {
                            if (!(filterInkTank && inkTank)) {
                                if (!filterInkCartridge || inkTank) return@run false
                            }
                        }
                        if (filterInkCartridge && !filterInkTank && inkTank) return@run false
                        // A printer needs more than one colour: colours of 1 fails and 4 passes.
                        if (filterColor && (colours <= 1)) return@run false
                        if (filterScan && !scan) return@run false
                        if (filterFax && !fax) return@run false
                        if (filterWiFi && !wifi) return@run false
                        if (filterLAN && !lan) return@run false
                        if (filterDuplex && !duplex) return@run false
                        if (filterADF && !adf) return@run false
                        if (filterCDDVDPrint && !cdDvd) return@run false
                        if (filterTouchscreen && !touchscreen) return@run false
                        if (filterMemoryCardSlot && !memoryCard) return@run false
                        if (filterRearPaperPath && !rearPaperPath) return@run false
                        // A printer needs at least two paper trays: paperTray of 1 fails and 2
                        // passes.
                        if (filterDualPaperTrays && (paperTray <= 1)) return@run false
                        if (filterNFC && !nfc) return@run false
                        if (filterEpsonIPrint && !iprint) return@run false
                        if (filterEmailPrint && !emailPrint) return@run false
                        if (filterAppleAirPrint && !appleAirprint) return@run false
                        if (filterScanCloud && !scantocloud) return@run false
                        // Reached only when no ticked criterion has rejected the printer.
                        return@run true
                    } ?: false)
        }

        holder.listPrinters.adapter = PrinterSelectionAdapter(list, this, didPressAddPrinter, false)
        // Only search results can bring up the no-results view.
        holder.linearNoResults.visibility = if (list.isEmpty()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Appends one FilterSelection per PrinterSpecificationsType; the order sets the display order
     * and the group indices that showPrintersWithSearchTerm relies on.
     */
    private fun addFiltersSelectionList() {

        // Turns line breaks in a string resource into spaces, so that a label written on two lines
        // fits on one.
        val singleLine = { resource: Int -> getString(resource).replace("\n", " ") }

        val paperFormat = FilterSelection(getString(R.string.paper_format), PrinterSpecificationsType.PAPER_FORMAT)
        paperFormat.group_filters.add(FilterSelection.GroupFilter("A4"))
        paperFormat.group_filters.add(FilterSelection.GroupFilter("A3"))
        filters.add(paperFormat)

        val inkTechnology = FilterSelection(getString(R.string.filter_ink_technology), PrinterSpecificationsType.INK_TECHNOLOGY)
        inkTechnology.group_filters.add(FilterSelection.GroupFilter(getString(R.string.filter_cartridge)))
        inkTechnology.group_filters.add(FilterSelection.GroupFilter(getString(R.string.filter_ink_tank)))
        filters.add(inkTechnology)

        filters.add(FilterSelection(getString(R.string.filter_colours), PrinterSpecificationsType.COLOUR))
        filters.add(FilterSelection(getString(R.string.Scan), PrinterSpecificationsType.SCAN))
        filters.add(FilterSelection(getString(R.string.Fax), PrinterSpecificationsType.FAX))
        filters.add(FilterSelection(getString(R.string.WiFi), PrinterSpecificationsType.WIFI))
        filters.add(FilterSelection(getString(R.string.LAN), PrinterSpecificationsType.LAN))
        filters.add(FilterSelection(getString(R.string.Duplex), PrinterSpecificationsType.DUPLEX))
        filters.add(FilterSelection(getString(R.string.ADF), PrinterSpecificationsType.ADF))
        filters.add(FilterSelection(singleLine(R.string.cd_dvd_printing), PrinterSpecificationsType.CD_DVD_PRINT))
        filters.add(FilterSelection(getString(R.string.Touchscreen), PrinterSpecificationsType.TOUCHSCREEN))
        filters.add(FilterSelection(singleLine(R.string.memory_card_slot), PrinterSpecificationsType.MEMORY_CARD_SLOT))
        filters.add(FilterSelection(singleLine(R.string.rear_paper_path), PrinterSpecificationsType.REAR_PAPER_PATH))
        filters.add(FilterSelection(singleLine(R.string.dual_paper_trays), PrinterSpecificationsType.DUAL_PAPER_TRAYS))
        filters.add(FilterSelection(getString(R.string.NFC), PrinterSpecificationsType.NFC))
        filters.add(FilterSelection(getString(R.string.epson_iprint), PrinterSpecificationsType.EPSON_I_PRINT))
        filters.add(FilterSelection(getString(R.string.email_print), PrinterSpecificationsType.EMAIL_PRINT))
        filters.add(FilterSelection(getString(R.string.apple_airprint), PrinterSpecificationsType.APPLE_AIR_PRINT))
        filters.add(FilterSelection(getString(R.string.Scan_to_cloud), PrinterSpecificationsType.SCAN_TO_CLOUD))
        // showPrintersWithSearchTerm never reads this NONE entry, but isAnyFilterSelected still
        // counts its is_active flag.
        filters.add(FilterSelection("", PrinterSpecificationsType.NONE))

    }

    /**
     * Opens the filter panel when show is true and closes it when false, sliding the search side
     * out to the left and the panel in from the right, or the reverse.
     */
    internal fun updateUIFilterClick(show: Boolean) {
        if (show) {
            LayoutHelper.hideKeyboard(this)

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                holder.listFilters.layoutManager = LinearLayoutManager(this)
            } else {
                holder.listFilters.layoutManager = GridLayoutManager(this, 2)
            }

            // A new adapter is built on each opening and given the current filters list, so the
            // ticked options carry over from one opening to the next.
            holder.listFilters.adapter = PrinterFilterSelectionAdapter(filters, this, didPressFilterCheckbox)
        }

        // The filter button is disabled while the panel is open, so the panel can't be opened a
        // second time.
        holder.bttFilter.setEnabled(!show)

        // Sets the icon 200 ms later with the same mapping as didPressFilterCheckbox.
        Handler().postDelayed({ holder.bttFilter.setBackgroundResource(
                if (isAnyFilterSelected()) R.mipmap.ic_btt_filter
                else R.mipmap.ic_btt_filter_active) }, 200)

        val leftAnimation = if (show) R.anim.trans_left_out else R.anim.trans_left_in
        val leftVisibility = if (show) View.INVISIBLE else View.VISIBLE

        holder.editText.startAnimation(AnimationUtils.loadAnimation(this, leftAnimation))
        holder.listPrinters.startAnimation(AnimationUtils.loadAnimation(this, leftAnimation))

        holder.editText.visibility = leftVisibility
        holder.listPrinters.visibility = leftVisibility
        // The no-results view is animated only when it is visible, so it comes back on closing
        // only if a fresh search has just made it visible.
        if (holder.linearNoResults.getVisibility() == View.VISIBLE) {
            holder.linearNoResults.startAnimation(AnimationUtils.loadAnimation(this, leftAnimation))
            holder.linearNoResults.visibility = leftVisibility
        }

        holder.linearFilterBy.setVisibility(if (show) View.VISIBLE else View.INVISIBLE)
        holder.linearFilterBy.startAnimation(AnimationUtils.loadAnimation(this,
                if (show) R.anim.trans_right_in else R.anim.trans_right_out))

    }

    /**
     * Has a side effect: once the filter panel has been opened, this replaces filters with the
     * adapter's items before checking them.
     */
    internal fun isAnyFilterSelected(): Boolean {

        if (holder.listFilters.adapter != null)
            filters = (holder.listFilters.adapter as PrinterFilterSelectionAdapter).items

        // True if any top-level flag or any group option is set; for example, only A3 ticked gives
        // true.
        return filters.any { it.is_active || it.group_filters.any { it.is_active } }
    }

    /**
     * Looks each view up by id once; the declared types must match the layout, or the lookups
     * fail.
     */
    class Holder(activity: PrinterSelectionActivity) {
        val editText: EditText = activity.findViewById(R.id.edit_txt_printer_search)
        private val txtCancel : TextView = activity.findViewById(R.id.txt_cancel_printer_search)
        private val bttDoneFilter: Button = activity.findViewById(R.id.btt_done_filter)
        private val bttFilterClear: Button = activity.findViewById(R.id.btt_filter_clear)
        val bttFilter: Button = activity.findViewById(R.id.btt_filter)
        val listPrinters: RecyclerView = activity.findViewById(R.id.list_printer_selection)
        val listFilters: RecyclerView = activity.findViewById(R.id.list_filter_selection)
        val linearFilterBy: ConstraintLayout = activity.findViewById(R.id.constraint_filter_by)
        val linearNoResults: ConstraintLayout = activity.findViewById(R.id.linear_no_results)

        init {

            txtCancel.setOnClickListener {
                // The first tap clears the text, which fires onTextChanged and refreshes the list;
                // a tap on empty text closes the activity without setting a result.
                if(editText.text.length>0) editText.text.clear() else activity.finish()
            }

            bttFilter.setOnClickListener{ activity.updateUIFilterClick(true) }

            bttDoneFilter.setOnClickListener{

                // Must run before updateUIFilterClick(false), so that the no-results view is
                // already visible when that method decides whether to animate it back in.
                activity.showPrintersWithSearchTerm(editText.getText().toString())

                activity.updateUIFilterClick(false)

                // Posted after the post in updateUIFilterClick with the same 200 ms delay, so it
                // runs second and its icon wins: ic_btt_filter_inactive when nothing is ticked.
                Handler().postDelayed({
                    bttFilter.setBackgroundResource(
                            if (activity.isAnyFilterSelected()) R.mipmap.ic_btt_filter
                            else R.mipmap.ic_btt_filter_inactive) }, 200)

            }

            bttFilterClear.setOnClickListener{
                if (activity.isAnyFilterSelected()) {
                    // isAnyFilterSelected has just pointed activity.filters at the adapter's
                    // items, so resetting these objects also clears what the adapter shows.
                    for (filter in activity.filters) {
                        filter.is_active = false

                        for (groupFilter in filter.group_filters) {
                            groupFilter.is_active = false
                        }
                    }

                    if (listFilters.adapter != null) {
                        // The active icon matches the no-selection state that
                        // didPressFilterCheckbox uses.
                        bttFilter.setBackgroundResource(R.mipmap.ic_btt_filter_active)
                        val adapter = listFilters.adapter as PrinterFilterSelectionAdapter
                        adapter.items = activity.filters
                        // Without this redraw the checkboxes would still show their old ticks
                        // until the panel is reopened.
                        adapter.notifyDataSetChanged()
                    }

                }
            }

            editText.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty text with nothing ticked returns to the highlighted list; otherwise it
                    // searches. For example, clearing the text while A4 is ticked lists every
                    // non-favourite A4 printer.
                    if ((s == null || s.length == 0) && !activity.isAnyFilterSelected())
                        activity.showPopularPrinters()
                    else
                        activity.showPrintersWithSearchTerm(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        }
    }

}
