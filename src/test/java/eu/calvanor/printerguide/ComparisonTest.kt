/*
 * Robolectric tests of the printer comparison screen. Each test opens it with a list of favorite
 * SKUs. The tests check what the adapters bind and how the header, spec list and grid stay in
 * step. They also check how edit mode, favorites, popups and rotation change the screen. The
 * getters re-read the activity and its lists on every call, so they follow whatever the controller
 * currently holds. Grid cells are bound by hand through the adapter, so rows off screen can be
 * checked too. One test drives UserOptionsManager with no screen at all.
 */
package eu.calvanor.printerguide

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import eu.calvanor.printerguide.Adapters.PrinterComparisonListSpecsAdapter
import eu.calvanor.printerguide.Adapters.PrinterComparisonSpecsAdapter
import eu.calvanor.printerguide.Helpers.UserOptionsManager
import eu.calvanor.printerguide.UI.Activities.PrinterComparisonActivity
import eu.calvanor.printerguide.UI.Activities.PrinterSelectionActivity
import eu.calvanor.printerguide.UI.CustomViews.SpecPopup
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ComparisonTest {

    /**
     * Set by open() at the start of each test; any getter read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<PrinterComparisonActivity>
    private val activity get() = controller.get()
    private val header get() = activity.findViewById<RecyclerView>(R.id.list_printer_comparison_header)
    private val specList get() = activity.findViewById<RecyclerView>(R.id.list_printer_comparison_specs)
    private val grid get() = activity.findViewById<RecyclerView>(R.id.list_printer_comparison)
    /**
     * Cast to the app's adapter class so its specs, printers, column count and view width can be
     * read; any other adapter would throw ClassCastException.
     */
    private val gridAdapter get() = grid.adapter as PrinterComparisonSpecsAdapter

    private fun open(vararg favorites: String) {
        controller = openComparison(*favorites)
    }

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    /**
     * Only attached children are read, so the tags are those of the header cells laid out on
     * screen, in their on-screen order.
     */
    private fun headerTags() = (0 until header.childCount).map { header.getChildAt(it).tag }

    private fun specNames() = (specList.adapter as PrinterComparisonListSpecsAdapter).specs.map { activity.getString(it.nameId) }

    /** The grid cell at a row and column, bound by the app's adapter. */
    private fun cell(spec: PrinterSpecificationsType, column: Int): View {
        // The grid is filled row by row with one cell per printer column, so a cell's position is
        // row times numberColumns plus column; with numberColumns 2, row 1 and column 1 bind
        // position 3. A spec missing from the list gives -1 here and a position before the first
        // cell.
        val row = gridAdapter.specs.indexOfFirst { it.type == spec }
        // A fresh holder is made on each call, so the cell's state comes from this one bind and
        // never from a recycled view.
        val holder = gridAdapter.createViewHolder(grid, 0)
        gridAdapter.bindViewHolder(holder, row * gridAdapter.numberColumns + column)
        return holder.itemView
    }

    private fun text(cell: View) = cell.findViewById<TextView>(R.id.printer_spec_text)

    private fun image(cell: View) = cell.findViewById<ImageView>(R.id.printer_spec_img)

    /**
     * Colours are compared as resolved ints, so the assertions check the colour value itself and
     * not the resource id.
     */
    private fun color(id: Int) = activity.resources.getColor(id)

    /**
     * A dot counts as selected when its background was created from the selected dot drawable; the
     * result holds one flag per dot, in order.
     */
    private fun selectedDots() = view<ViewGroup>(R.id.page_control).let { dots ->
        (0 until dots.childCount).map { shadowOf(dots.getChildAt(it).background).createdFromResId == R.drawable.page_control_dot_selected }
    }

    @Test
    fun comparesTheFavorites() {
        open("HO300", "TE200")
        // Only the first two cells are compared because the header holds a third item, the add
        // cell.
        assertEquals(listOf("HO300", "TE200"), headerTags().take(2))
        assertEquals(listOf("Home Office 300", "Tank Eco 200"), (0..1).map {
            header.getChildAt(it).findViewById<TextView>(R.id.printer_comparison_cell_name).text.toString() })
        assertEquals(3, header.adapter.itemCount)
        // The spec list follows the user's stored choice in its stored order, which by default
        // starts with the paper format.
        assertEquals(UserOptionsManager.getPrinterSpecList(activity).map { activity.getString(it.nameId) }, specNames())
        assertEquals("Paper format", specNames()[0])

        assertEquals("4", text(cell(PrinterSpecificationsType.COLOUR, 1)).text)
        // A unique best speed is green, a tie names nobody.
        assertEquals(color(R.color.emerald), text(cell(PrinterSpecificationsType.ISO_PRINT_SPEED_MONO, 0)).currentTextColor)
        assertEquals(color(R.color.toreaBay), text(cell(PrinterSpecificationsType.ISO_PRINT_SPEED_MONO, 1)).currentTextColor)
        // compSpecifications holds the best printer per spec; with no entry for colour speed, no
        // column is singled out and column 0 keeps the plain blue.
        assertNull(gridAdapter.compSpecifications[PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR])
        assertEquals(color(R.color.toreaBay), text(cell(PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR, 0)).currentTextColor)
        // A feature: its sole holder green, held by both blue, not held nothing.
        val fax = cell(PrinterSpecificationsType.FAX, 0)
        assertEquals(View.VISIBLE, image(fax).visibility)
        assertEquals(color(R.color.emerald), ImageViewCompat.getImageTintList(image(fax))!!.defaultColor)
        // The printer without fax shows no icon at all, and GONE also takes the image out of the
        // layout.
        assertEquals(View.GONE, image(cell(PrinterSpecificationsType.FAX, 1)).visibility)
        assertEquals(color(R.color.toreaBay), ImageViewCompat.getImageTintList(image(cell(PrinterSpecificationsType.WIFI, 1)))!!.defaultColor)
        // The ink technology: a cartridge for HO300, an ink tank for TE200.
        assertEquals(R.mipmap.ic_ink, shadowOf(image(cell(PrinterSpecificationsType.INK_TECHNOLOGY, 0)).drawable).createdFromResId)
        assertEquals(R.mipmap.ic_ink_tank, shadowOf(image(cell(PrinterSpecificationsType.INK_TECHNOLOGY, 1)).drawable).createdFromResId)

        // There is one dot per header item: two favorites plus the add cell make three. The two
        // columns a phone shows upright are the selected ones.
        assertEquals(listOf(true, true, false), selectedDots())
    }

    @Test
    fun scrollsTogetherAndShrinksTheHeader() {
        open("HB100", "HO300", "PS500")
        val scroll = view<View>(R.id.horizontal_printers_scroll)
        val columnWidth = gridAdapter.viewWidth
        val y = scroll.height / 2f
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, y, 0))
        // The drag moves 140 px left in four steps from x 300. That is well beyond the touch slop,
        // so the scroll view treats it as a horizontal scroll.
        for (x in listOf(280f, 240f, 200f, 160f)) scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0))
        assertTrue(scroll.scrollX > 0)
        // The header must follow the rows' horizontal scroll pixel for pixel.
        assertEquals(scroll.scrollX, header.computeHorizontalScrollOffset())
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160f, y, 0))
        idleLater()
        // The end of scrolling is told by the wall clock.
        Thread.sleep(200)
        idleLater()
        // Once scrolling ends, the position settles on a whole column, here exactly one column
        // width. That leaves the second and third of the four dots selected.
        assertEquals(columnWidth, scroll.scrollX)
        assertEquals(listOf(false, true, true, false), selectedDots())
        // A second level drag, higher up, leaves the rows where they are.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 300f, y - 100, 0))
        for (x in listOf(280f, 240f)) scroll.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, x, y - 100, 0))
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 240f, y - 100, 0))
        assertEquals(0, grid.computeVerticalScrollOffset())

        val guide = view<Guideline>(R.id.guide_line_header)
        // Read before the grid scrolls, so the shrink of the header can be measured against it.
        val before = (guide.layoutParams as ConstraintLayout.LayoutParams).guidePercent
        // Scrolling the grid 300 px down must fade the logo and the header images and lower the
        // guideline's percent, which makes the header shorter.
        grid.scrollBy(0, 300)
        assertTrue(view<View>(R.id.img_logo).alpha < 1f)
        assertTrue((guide.layoutParams as ConstraintLayout.LayoutParams).guidePercent < before)
        assertTrue(header.getChildAt(0).findViewById<View>(R.id.printer_comparison_cell_image).alpha < 1f)
    }

    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Rows are found by their tag, which holds the row's spec type; first throws when that row is
     * not laid out on screen.
     */
    private fun specRow(type: PrinterSpecificationsType) = (0 until specList.childCount).map { specList.getChildAt(it) }.first { it.tag == type }

    @Test
    fun specPopupShowsTheDescription() {
        open("HO300")
        // A click on the paper format row opens no popup, while ink technology opens one with its
        // name and description.
        specRow(PrinterSpecificationsType.PAPER_FORMAT).performClick()
        assertFalse(SpecPopup.isShowingPopup())

        specRow(PrinterSpecificationsType.INK_TECHNOLOGY).performClick()
        assertTrue(popup().isShowing)
        assertEquals("Ink technology", popup().contentView.findViewById<TextView>(R.id.txt_spec_popup_title).text)
        assertEquals(activity.getString(R.string.ink_technology_desc), popup().contentView.findViewById<TextView>(R.id.txt_spec_popup_text).text)
        popup().contentView.findViewById<View>(R.id.iv_close_icon).performClick()
        assertFalse(SpecPopup.isShowingPopup())

        specRow(PrinterSpecificationsType.COLOUR).performClick()
        // The first back press only dismisses the open popup; the second one finishes the
        // activity.
        activity.onBackPressed()
        assertFalse(popup().isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun edit() {
        view<View>(R.id.btt_edit).performClick()
        idleLater()
    }

    @Test
    fun editModeChoosesTheSpecs() {
        open("HO300", "TE200")
        edit()
        assertEquals(View.VISIBLE, header.getChildAt(0).findViewById<View>(R.id.printer_comparison_cell_image_remove).visibility)
        // One switch button sits between each pair of neighbouring columns on screen: two columns
        // give one button, and four columns after rotation give three.
        assertEquals(1, activity.switchButtons.size)
        assertEquals(View.VISIBLE, activity.switchButtons[0].visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.bt_select_all).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.bt_unselect_all).visibility)
        // Edit mode lists all 25 specs, chosen or not, so that unchosen rows can be switched back
        // on.
        assertEquals(25, specList.adapter.itemCount)

        specRow(PrinterSpecificationsType.PAPER_FORMAT).performClick()
        idleLater()
        // A click in edit mode drops the spec from the stored choice at once. The row stays in the
        // list, greyed, until edit mode is finished.
        assertFalse(UserOptionsManager.getPrinterSpecList(activity).any { it.type == PrinterSpecificationsType.PAPER_FORMAT })
        assertEquals(color(R.color.grayChateau), specRow(PrinterSpecificationsType.PAPER_FORMAT).findViewById<TextView>(R.id.printer_spec_name).currentTextColor)
        assertEquals(25, specList.adapter.itemCount)
        view<View>(R.id.btt_finish_remove_favorites).performClick()
        idleLater()
        assertEquals(24, specList.adapter.itemCount)
        // With paper format gone, ink becomes the first chosen spec.
        assertEquals("Ink", specNames()[0])
        assertEquals(View.GONE, view<View>(R.id.tv_no_features_selected).visibility)

        edit()
        view<View>(R.id.bt_unselect_all).performClick()
        view<View>(R.id.btt_finish_remove_favorites).performClick()
        idleLater()
        // Unselecting all and finishing leaves no chosen spec, so the list is empty and the
        // no-features text shows.
        assertEquals(0, specList.adapter.itemCount)
        assertEquals(View.VISIBLE, view<View>(R.id.tv_no_features_selected).visibility)

        edit()
        view<View>(R.id.bt_select_all).performClick()
        view<View>(R.id.btt_finish_remove_favorites).performClick()
        idleLater()
        assertEquals(25, specList.adapter.itemCount)
    }

    @Test
    fun removesFavoritesUntilNoneIsLeft() {
        open("HO300", "TE200")
        edit()
        header.getChildAt(0).findViewById<View>(R.id.printer_comparison_cell_image_remove).performClick()
        idleLater()
        // Removing the first favorite updates three places in step: the stored record, the
        // activity's list (which keeps the add cell's tag last) and the grid's printers.
        assertEquals(listOf("TE200"), products().favorites)
        assertEquals(listOf("TE200", "PRINTER_ADD_BUTTON"), activity.favorites)
        assertEquals(listOf("TE200"), gridAdapter.printers.map { it.sku })

        header.getChildAt(0).findViewById<View>(R.id.printer_comparison_cell_image_remove).performClick()
        // Removing the last favorite starts the printer selection with request code 1. Coming back
        // with RESULT_CANCELED (0) and no data finishes the comparison.
        assertEquals(emptyList<String>(), products().favorites)
        val selection = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PrinterSelectionActivity::class.java.name, selection.intent.component!!.className)
        assertEquals(1, selection.requestCode)
        shadowOf(activity).receiveResult(selection.intent, 0, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchButtonSwapsTwoPrinters() {
        open("HO300", "TE200", "PS500")
        edit()
        // The first switch button swaps the first two favorites in storage, header and grid, and
        // it leaves the third printer where it was.
        activity.switchButtons[0].performClick()
        idleLater()
        assertEquals(listOf("TE200", "HO300", "PS500"), products().favorites)
        assertEquals(listOf("TE200", "HO300"), headerTags().take(2))
        assertEquals(listOf("TE200", "HO300", "PS500"), gridAdapter.printers.map { it.sku })
    }

    @Test
    fun addCellAddsAPrinter() {
        open("HO300")
        val addCell = header.getChildAt(1)
        assertEquals("PRINTER_ADD_BUTTON", addCell.tag)
        addCell.findViewById<View>(R.id.printer_selection_cell_add).performClick()
        val selection = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PrinterSelectionActivity::class.java.name, selection.intent.component!!.className)
        // Result code 1 is RESULT_FIRST_USER. The chosen SKU comes back in the PRINTER_ADD extra
        // and is appended after the existing favorite.
        shadowOf(activity).receiveResult(selection.intent, 1, Intent().putExtra("PRINTER_ADD", "PS500"))
        idleLater()
        assertEquals(listOf("HO300", "PS500"), products().favorites)
        assertEquals(listOf("HO300", "PS500", "PRINTER_ADD_BUTTON"), activity.favorites)
        assertEquals(listOf("HO300", "PS500"), headerTags().take(2))
        assertEquals(listOf("HO300", "PS500"), gridAdapter.printers.map { it.sku })
        // Two favorites plus the add cell make three dots, and two columns still need only one
        // switch button.
        assertEquals(3, view<ViewGroup>(R.id.page_control).childCount)
        assertEquals(1, activity.switchButtons.size)
    }

    @Test
    fun rotationLaysTheComparisonOutAgain() {
        open("HB100", "HO300", "PS500", "TE200", "TP700")
        // The popup and edit mode are left open before rotating, so the test sees how both are
        // laid out again in landscape.
        specRow(PrinterSpecificationsType.INK_TECHNOLOGY).performClick()
        edit()
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(activity.resources.configuration)
        idleLater()
        assertEquals(4, activity.numberOfColumns)
        // Each column gets a quarter of the screen width in pixels, by integer division.
        assertEquals(activity.dMetrics.widthPixels / 4, gridAdapter.viewWidth)
        // Five favorites plus the add cell make six dots, and the first four, the columns on
        // screen, are selected.
        assertEquals(listOf(true, true, true, true, false, false), selectedDots())
        assertEquals(3, activity.switchButtons.size)
        val halfButton = activity.resources.getDimension(R.dimen.iv_switch_button_size) / 2
        // The first switch button is centred on the border between the first two columns: a
        // quarter of the header width minus half the button size.
        assertEquals(header.width / 4 - halfButton, activity.switchButtons[0].x)
        val content = activity.findViewById<View>(android.R.id.content)
        assertTrue(content.width > content.height)
        // The reopened popup covers the whole landscape content area.
        assertEquals(content.width, popup().width)
        assertEquals(content.height, popup().height)
    }

    @Test
    fun userOptionsSeedAllSpecsAndKeepTheChoice() {
        val context = RuntimeEnvironment.getApplication()
        // With no stored choice, the full list is seeded with every spec active. The chosen list
        // then holds every enum type but the last.
        assertTrue(UserOptionsManager.getAllPrinterSpecsList(context).all { it.isActive })
        val all = UserOptionsManager.getPrinterSpecList(context)
        assertEquals(PrinterSpecificationsType.values().toList().dropLast(1), all.map { it.type })
        // Removing the spec at index 3 marks it inactive in the full list rather than dropping it,
        // so the chosen list shrinks from 25 to 24.
        UserOptionsManager.removePrinterSpec(context, all[3])
        assertFalse(UserOptionsManager.getAllPrinterSpecsList(context)[3].isActive)
        assertEquals(24, UserOptionsManager.getPrinterSpecList(context).size)
        // Adding the same spec back restores the all-active state.
        UserOptionsManager.addPrinterSpec(context, all[3])
        assertTrue(UserOptionsManager.getAllPrinterSpecsList(context).all { it.isActive })
        UserOptionsManager.removeAllPrinterSpecs(context)
        assertEquals(0, UserOptionsManager.getPrinterSpecList(context).size)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletsShowMoreColumns() {
        open("HO300")
        assertEquals(4, activity.numberOfColumns)
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(activity.resources.configuration)
        idleLater()
        assertEquals(6, activity.numberOfColumns)
    }
}
