/*
 * Robolectric tests for PrinterSelectionActivity. They drive its printer list, its search field
 * and cancel button, the landscape grid, the filter panel and its rules, and the add button that
 * returns a SKU to MainActivity. Every check reads the views after idleLater has run the main
 * looper's pending work. All tests share the one stored record reached through products(), so each
 * starts by setting the favorites in start(), and any test that changes the stored printers or
 * favorites puts them back or resets them.
 */
package eu.calvanor.printerguide

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import eu.calvanor.printerguide.Adapters.PrinterFilterSelectionAdapter
import eu.calvanor.printerguide.Helpers.FilterSelection
import eu.calvanor.printerguide.UI.Activities.MainActivity
import eu.calvanor.printerguide.UI.Activities.PrinterSelectionActivity
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The fixed tall portrait size keeps every row laid out, so childCount covers the whole list, and
 * it gives the single-column layout that the first test expects; the landscape test overrides it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class PrinterSelectionTest {

    private lateinit var activity: PrinterSelectionActivity

    @Before
    fun start() {
        startPicasso()
        // With HB100 as the only favorite, the assertions expect the default list to show three
        // other printers; after HO300 becomes the favorite in the add-button test, Home Basic 100
        // appears and Home Office 300 does not.
        setFavorites("HB100")
        activity = Robolectric.buildActivity(PrinterSelectionActivity::class.java).setup().get()
    }

    /**
     * A getter, so it is looked up again on each use and follows the activity whenever a test
     * rebuilds it.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.list_printer_selection)

    private fun names(): List<String> {
        // Runs pending posts first, so the rows reflect the latest search or filter before their
        // children are read.
        idleLater()
        // Children with no name TextView, such as the header row counted in itemCount, give null
        // and are dropped.
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.printer_selection_cell_name)?.text?.toString()
        }
    }

    private fun search(text: String) = activity.findViewById<EditText>(R.id.edit_txt_printer_search).setText(text)

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    /**
     * These are the adapter's live items; tests set is_active on them directly, and the Clear and
     * Done buttons act on the same objects.
     */
    private fun filters() = (view<RecyclerView>(R.id.list_filter_selection).adapter as PrinterFilterSelectionAdapter).items

    private fun filter(type: PrinterSpecificationsType) = filters().first { it.type == type }

    /**
     * Gives the drawable resource the background was made from, so it can be compared with
     * R.mipmap ids.
     */
    private fun backgroundOf(button: Button) = shadowOf(button.background).createdFromResId

    @Test
    fun listsPopularPrintersAndSearches() {
        assertEquals(listOf("Home Office 300", "Photo Studio 500", "Tank Eco 200"), names())
        assertTrue(list.layoutManager !is GridLayoutManager)
        // One header row plus the three printers.
        assertEquals(1 + 3, list.adapter.itemCount)

        // Matching ignores case. Search covers all five printers, not just the three shown by
        // default, and "refillable" and "ow9" find printers although they appear in no shown name.
        search("OFFICE")
        assertEquals(listOf("Home Office 300", "Office Wide 900"), names())
        search("refillable")
        assertEquals(listOf("Tank Eco 200", "Tank Pro 700"), names())
        search("ow9")
        assertEquals(listOf("Office Wide 900"), names())
        search("basic")
        assertEquals(emptyList<String>(), names())
        assertEquals(View.VISIBLE, view<View>(R.id.linear_no_results).visibility)

        // The first tap clears the text and brings back the default list; a second tap with empty
        // text finishes the activity.
        view<View>(R.id.txt_cancel_printer_search).performClick()
        assertEquals("", view<EditText>(R.id.edit_txt_printer_search).text.toString())
        assertEquals(View.INVISIBLE, view<View>(R.id.linear_no_results).visibility)
        assertEquals(listOf("Home Office 300", "Photo Studio 500", "Tank Eco 200"), names())
        assertFalse(activity.isFinishing)
        view<View>(R.id.txt_cancel_printer_search).performClick()
        assertTrue(activity.isFinishing)

        // With no printers stored, a search finds none.
        val printers = products().printers.toList()
        // A copy is taken first because printers is cleared in place. The new activity loads the
        // empty list during setup, and the printers are restored right after so later tests find
        // all five again.
        products().printers.clear()
        activity = Robolectric.buildActivity(PrinterSelectionActivity::class.java).setup().get()
        products().printers.addAll(printers)
        search("office")
        assertEquals(View.VISIBLE, view<View>(R.id.linear_no_results).visibility)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsTwoColumnsAfterTwoHeaders() {
        // In landscape there are two spans and two header cells (2 + 3 items): the second header
        // is invisible, so the first printer starts at position 2, the first cell of the next row.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2 + 3, list.adapter.itemCount)
        idleLater()
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.printer_selection_cell_header).visibility)
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById<View>(R.id.printer_selection_cell_header).visibility)
        assertEquals("Home Office 300", list.getChildAt(2).findViewById<TextView>(R.id.printer_selection_cell_name).text)
    }

    @Test
    fun filterPanelNarrowsTheList() {
        val filterButton = view<Button>(R.id.btt_filter)
        filterButton.performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.constraint_filter_by).visibility)
        // One filter per PrinterSpecificationsType in declaration order, NONE included.
        assertEquals(listOf("PAPER_FORMAT", "INK_TECHNOLOGY", "COLOUR", "SCAN", "FAX", "WIFI", "LAN", "DUPLEX", "ADF",
                "CD_DVD_PRINT", "TOUCHSCREEN", "MEMORY_CARD_SLOT", "REAR_PAPER_PATH", "DUAL_PAPER_TRAYS", "NFC",
                "EPSON_I_PRINT", "EMAIL_PRINT", "APPLE_AIR_PRINT", "SCAN_TO_CLOUD", "NONE"), filters().map { it.type.name })
        idleLater()
        // The button background has three states in these assertions: active while the panel is
        // open with nothing chosen, ic_btt_filter once a choice is made, and inactive after Clear
        // then Done.
        assertEquals(R.mipmap.ic_btt_filter_active, backgroundOf(filterButton))

        // The two choices of a group exclude each other.
        val paperRow = view<RecyclerView>(R.id.list_filter_selection).getChildAt(0)
        // Row 0 is the PAPER_FORMAT group; its two checkboxes map to group_filters[0] and [1].
        val a4 = paperRow.findViewById<CheckBox>(R.id.checkbox_filer_child_1)
        val a3 = paperRow.findViewById<CheckBox>(R.id.checkbox_filer_child_2)
        a4.performClick()
        assertEquals(R.mipmap.ic_btt_filter, backgroundOf(filterButton))
        a3.performClick()
        assertFalse(a4.isChecked)
        assertEquals(listOf(false, true), filter(PrinterSpecificationsType.PAPER_FORMAT).group_filters.map { it.is_active })

        view<View>(R.id.btt_done_filter).performClick()
        assertEquals(View.INVISIBLE, view<View>(R.id.constraint_filter_by).visibility)
        // PAPER_FORMAT choice 1 keeps only Office Wide 900 and Tank Pro 700.
        assertEquals(listOf("Office Wide 900", "Tank Pro 700"), names())
        assertEquals(R.mipmap.ic_btt_filter, backgroundOf(filterButton))

        // Clear resets every filter and group.
        filter(PrinterSpecificationsType.FAX).is_active = true
        // FAX is set on the item directly, so this checks that Clear resets feature flags as well
        // as group choices.
        view<View>(R.id.btt_filter_clear).performClick()
        assertTrue(filters().none { it.is_active || it.group_filters.any { group -> group.is_active } })
        view<View>(R.id.btt_done_filter).performClick()
        // An applied empty filter shows all five printers, not the three of the default list.
        assertEquals(5, names().size)
        assertEquals(R.mipmap.ic_btt_filter_inactive, backgroundOf(filterButton))
    }

    @Test
    fun eachKindOfFilterFollowsItsRule() {
        view<View>(R.id.btt_filter).performClick()
        // Each call clears all filters first, so the results do not depend on earlier calls; the
        // search text is not cleared, which the last check relies on.
        fun filtered(vararg set: (List<FilterSelection>) -> Unit): List<String> {
            view<View>(R.id.btt_filter_clear).performClick()
            set.forEach { it(filters()) }
            view<View>(R.id.btt_done_filter).performClick()
            return names()
        }
        fun group(type: PrinterSpecificationsType, index: Int) = { f: List<FilterSelection> -> f.first { it.type == type }.group_filters[index].is_active = true }
        fun feature(type: PrinterSpecificationsType) = { f: List<FilterSelection> -> f.first { it.type == type }.is_active = true }

        assertEquals(listOf("Home Office 300", "Photo Studio 500", "Tank Eco 200"), filtered(group(PrinterSpecificationsType.PAPER_FORMAT, 0)))
        assertEquals(listOf("Home Office 300", "Office Wide 900", "Photo Studio 500"), filtered(group(PrinterSpecificationsType.INK_TECHNOLOGY, 0)))
        assertEquals(listOf("Tank Eco 200", "Tank Pro 700"), filtered(group(PrinterSpecificationsType.INK_TECHNOLOGY, 1)))
        // Both choices of one group together give all five printers, so choices within a group are
        // ORed.
        assertEquals(5, filtered(group(PrinterSpecificationsType.INK_TECHNOLOGY, 0), group(PrinterSpecificationsType.INK_TECHNOLOGY, 1)).size)
        assertEquals(listOf("Home Office 300", "Photo Studio 500", "Tank Eco 200", "Tank Pro 700"), filtered(feature(PrinterSpecificationsType.COLOUR)))
        assertEquals(listOf("Home Office 300", "Office Wide 900", "Photo Studio 500"), filtered(feature(PrinterSpecificationsType.DUAL_PAPER_TRAYS)))
        assertEquals(listOf("Photo Studio 500"), filtered(feature(PrinterSpecificationsType.CD_DVD_PRINT)))
        // FAX alone and PAPER_FORMAT choice 1 alone each allow Office Wide 900, and both together
        // give only that printer, so different filters are ANDed.
        assertEquals(listOf("Office Wide 900"), filtered(feature(PrinterSpecificationsType.FAX), group(PrinterSpecificationsType.PAPER_FORMAT, 1)))

        // The search text narrows the filtered list too.
        view<EditText>(R.id.edit_txt_printer_search).setText("tank")
        // "tank" narrows the two printers of PAPER_FORMAT choice 1 (Office Wide 900, Tank Pro 700)
        // to one.
        assertEquals(listOf("Tank Pro 700"), filtered(group(PrinterSpecificationsType.PAPER_FORMAT, 1)))
    }

    @Test
    fun addButtonReturnsTheSkuToTheCaller() {
        // With no favorites, MainActivity's centre card starts PrinterSelectionActivity for a
        // result; with favorites, openComparison shows it starting the comparison instead.
        setFavorites()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleLater()
        main.findViewById<View>(R.id.view_center_main).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // Built from the request's intent, so the selection runs as the activity that was started
        // for a result.
        val selection = Robolectric.buildActivity(PrinterSelectionActivity::class.java, request.intent).setup().get()
        idleLater()
        val cells = selection.findViewById<RecyclerView>(R.id.list_printer_selection)
        // Child 2 is the second row after the header; the assertions tie its add button to SKU
        // HO300.
        cells.getChildAt(2).findViewById<View>(R.id.printer_selection_cell_add).performClick()

        assertTrue(selection.isFinishing)
        // The result code is 1, not RESULT_OK (-1), and the SKU travels in the PRINTER_ADD extra.
        assertEquals(1, shadowOf(selection).resultCode)
        assertEquals("HO300", shadowOf(selection).resultIntent.getStringExtra("PRINTER_ADD"))
        // Hands the result back to MainActivity, which stores the SKU as the only favorite.
        shadowOf(main).receiveResult(request.intent, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        assertEquals(listOf("HO300"), products().favorites)

        activity = Robolectric.buildActivity(PrinterSelectionActivity::class.java).setup().get()
        assertEquals(listOf("Home Basic 100", "Photo Studio 500", "Tank Eco 200"), names())
    }
}
