/*
 * Shows a side-by-side comparison of the user's favourite printers in three parts: a horizontally
 * scrolling header of printer cells that ends in an add cell, a list of specification names, and a
 * grid of specification values with one column per printer. Data comes from DatabaseHelper in
 * onStart, and addListOfPrintersHeader and addListOfPrinters rebuild the header and the grid from
 * the shared currentData and favorites. Scrolling the value grid vertically collapses the header
 * step by step and stores each step in mapAnimScrollValues, so that cells bound later can reuse
 * it, while the spec-name list scrolls by the same amount. The horizontal scroll view and the
 * header mirror each other's scrolling and snap to whole columns, and a page control follows the
 * left-most printer. The edit and done buttons switch an edit mode that lists every specification
 * for toggling and shows select/unselect-all buttons and switch buttons between columns.
 */
package eu.calvanor.printerguide.UI.Activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.ContentFrameLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.github.jorgecastilloprz.FABProgressCircle

import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Adapters.PrinterComparisonHeaderAdapter
import eu.calvanor.printerguide.Adapters.PrinterComparisonListSpecsAdapter
import eu.calvanor.printerguide.Adapters.PrinterComparisonSpecsAdapter
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.AnimationHelper
import eu.calvanor.printerguide.Helpers.CalculationHelper
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.Helpers.PrinterSpecification
import eu.calvanor.printerguide.Helpers.UserOptionsManager
import eu.calvanor.printerguide.UI.CustomViews.CustomHorizontalScrollView
import eu.calvanor.printerguide.UI.CustomViews.MultipleSelectionPageControl
import eu.calvanor.printerguide.UI.CustomViews.SnapScrollListener
import eu.calvanor.printerguide.UI.CustomViews.SpecPopup
import eu.calvanor.printerguide.Utils.Constants
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

import java.util.Arrays

class PrinterComparisonActivity : AppCompatActivity() {

    /**
     * The activity itself, handed to the adapters, UserOptionsManager and SpecPopup wherever a
     * Context is needed.
     */
    internal var context: Context = this

    /**
     * Favourite printer SKUs followed by the PRINTER_ADD_BUTTON sentinel as the last entry.
     * addListOfPrintersHeader clears and refills it in place, and it is what the header adapter
     * and getDisplayingLeftPrinterIndex read.
     */
    internal var favorites = ArrayList<String>()
    /**
     * Filled in onCreate. Its widthPixels divided by numberOfColumns gives each printer column's
     * width, for example 1080 / 2 = 540 px.
     */
    internal var dMetrics = DisplayMetrics()

    /**
     * Set by the first non-null Products passed to addListOfPrintersHeader or addListOfPrinters.
     * Calling either with null before that throws UninitializedPropertyAccessException.
     */
    private lateinit var currentData: Products

    private var isTablet: Boolean = false
    /**
     * Set by onActivityResult so that the next onStart skips its database reload. That onStart
     * clears it again.
     */
    private var onActivityRes: Boolean = false

    /**
     * Number of printer columns across the screen, 2, 4 or 6, from getNumberOfPrintersToHeader. It
     * also sets the minimum grid span and the number of switch buttons.
     */
    internal var numberOfColumns = 2
    /**
     * While true, addSwitchButtons returns without rebuilding the buttons.
     */
    internal var isSwitching = false
    /**
     * When true, the next vertical scroll event of the value grid is swallowed once. No header
     * animation and no spec-list sync happen for that event.
     */
    internal var setSpanCount = false

    /**
     * Recorded on each ACTION_DOWN: true when the gesture started inside the header. The header
     * only pushes its scrolling into horizontalScroll in that case, so header scrolls that come
     * from mirroring horizontalScroll are not fed back.
     */
    private var isListHeaderTouch = false

    /**
     * Vertical scroll distance over which the header collapses. 0 means not measured yet. The
     * grid's scroll listener sets it lazily to the grid's height, and updateScrollAnimationValues
     * resets it so it is measured again after a configuration change.
     */
    private var maxScrollOffset = 0f
    /**
     * Tags of the header cells that last received animation values.
     * updateHeaderVisibleViewOnScrollHorizontal compares the edge cells against it to detect newly
     * shown cells.
     */
    private var listHeaderViewsIds = ArrayList<String>()

    /**
     * ImageViews added straight onto the content root, one per boundary between visible columns,
     * so they float over the header.
     */
    internal var switchButtons = ArrayList<ImageView>()

    /**
     * Created in onCreate after setContentView, because Holder looks views up by id as soon as it
     * is constructed.
     */
    lateinit var holder : Holder

    /**
     * One listener instance shared by all header cells through the header adapter.
     */
    private val didPressPrinter = PrinterButtonClickListener(this)

    /**
     * Looks up the screen's views once and wires their click and scroll listeners in init. The
     * edit and done buttons switch the activity in and out of edit mode. The header's
     * SnapScrollListener and horizontalScroll's listeners keep the two horizontal scrollers in
     * step, snap them to columns and keep the page control on the left-most printer. Listeners
     * call back into the activity, so it must be constructed only after setContentView.
     */
    class Holder(private val activity: PrinterComparisonActivity) {
        // VIEWS
        val listPrintersData = activity.findViewById<RecyclerView>(R.id.list_printer_comparison)
        val listPrintersSpecs = activity.findViewById<RecyclerView>(R.id.list_printer_comparison_specs)
        val horizontalScroll = activity.findViewById<CustomHorizontalScrollView>(R.id.horizontal_printers_scroll)
        val listHeader = activity.findViewById<RecyclerView>(R.id.list_printer_comparison_header)
        val guideLineHeader = activity.findViewById<Guideline>(R.id.guide_line_header)
        val imgLogo = activity.findViewById<ImageView>(R.id.img_logo)
        val bttDone = activity.findViewById<Button>(R.id.btt_finish_remove_favorites)
        internal val bttEdit = activity.findViewById<FloatingActionButton>(R.id.btt_edit)
        internal val bttExport = activity.findViewById<FABProgressCircle>(R.id.btt_export)
        internal val viewExporting  = activity.findViewById<View>(R.id.view_exporting_pdf)
        val pageControl = activity.findViewById<MultipleSelectionPageControl>(R.id.page_control)
        val selectAllButton = activity.findViewById<Button>(R.id.bt_select_all)
        val unselectAllButton = activity.findViewById<Button>(R.id.bt_unselect_all)
        val noFeaturesSelectedTV = activity.findViewById<TextView>(R.id.tv_no_features_selected)

        init {
            selectAllButton.setOnClickListener(SelectAllClickListener(activity))
            unselectAllButton.setOnClickListener(DeselectAllClickListener(activity))
            // Entering edit mode hides edit and export, builds and places the switch buttons, and
            // turns on the header adapter's edit mode. That flag must be set before
            // addListOfPrinters(null) runs, because addListOfPrinters reads isEditingMode() to
            // choose the full spec list over the user's selection. The guard keeps a second tap
            // from repeating this.
            bttEdit.setOnClickListener {
                if (!activity.isEditingMode()) {
                    AnimationHelper.addShowHideAnimation(bttEdit, false)
                    AnimationHelper.addShowHideAnimation(bttExport, false)
                    activity.addSwitchButtons()
                    activity.updateSwitchButtonPosition()
                    activity.showHideOptionsToRemoveFavorites(true)
                    noFeaturesSelectedTV.visibility = View.GONE
                    activity.setSelectUnselectAllButtonsHidden(false)
                    activity.addListOfPrinters(null)
                }
            }
            bttExport.setOnClickListener (ExportPdfClickListener(this, activity))
            // Leaves edit mode in reverse order. addListOfPrinters then rebuilds with only the
            // selected specs, and the empty-state text shows when that leaves the spec list
            // adapter with zero items.
            bttDone.setOnClickListener {
                activity.updateSwitchButtonsVisibility(false)
                activity.showHideOptionsToRemoveFavorites(false)
                activity.setSelectUnselectAllButtonsHidden(true)
                AnimationHelper.addShowHideAnimation(bttEdit,true)
                AnimationHelper.addShowHideAnimation(bttExport,true)
                activity.addListOfPrinters(null)
                noFeaturesSelectedTV.visibility = if (listPrintersSpecs.adapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            // Callback given to the header's SnapScrollListener. willSnapScroll snaps
            // horizontalScroll together with the header.
            val callback = object : SnapScrollListener.Callback {
                override fun willSnapScroll() {
                    handleHorizontalScrollSnap()
                }

                override fun onScrolled(dx: Int, dy: Int) {
                    if (dx != 0 || dy != 0) {
                        // Mirrors the header's motion into horizontalScroll only while the user
                        // drives the header, either by dragging or by the fling settling, and only
                        // for a gesture that began on it.
                        if (activity.isListHeaderTouch &&
                                (listHeader.scrollState == RecyclerView.SCROLL_STATE_DRAGGING || listHeader.scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {

                            horizontalScroll.scrollBy(dx, dy)
                        }
                        // Any horizontal motion hides the switch buttons and gives newly shown
                        // header cells the current collapse state.
                        if (dx != 0) {
                            activity.updateSwitchButtonsVisibility(false)
                            activity.updateHeaderVisibleViewOnScrollHorizontal()
                        }
                    }
                }
            }

            val listener = SnapScrollListener(callback, listHeader)
            listHeader.addOnScrollListener(listener)

            var lastHeaderScroll = 0
            var scrollX = 0
            // Mirrors horizontalScroll into the header while it scrolls. The header is moved by
            // the difference between the reported position l and its own offset, so both end at
            // the same x. For example, l = 300 with a header offset of 250 scrolls the header by
            // 50.
            horizontalScroll.addOnScrollListener { l, _ ->

                if (horizontalScroll.isCurrentlyScrolling()) {
                    lastHeaderScroll = listHeader.computeHorizontalScrollOffset()
                    scrollX = l - lastHeaderScroll

                    lastHeaderScroll = scrollX

                    listHeader.scrollBy(scrollX, 0)
                }
            }

            // When horizontalScroll finishes, both scrollers snap to the nearest whole column.
            horizontalScroll.didFinishScrollingListener {
                handleHorizontalScrollSnap()
                listener.handleHorizontalScrollSnap()
            }

            // Once scrolling has ended, the switch buttons come back only in edit mode, and the
            // page control is moved to the left-most printer if it differs.
            horizontalScroll.didScrollingEndedListener {
                activity.updateSwitchButtonsVisibility(activity.isEditingMode())

                val index = activity.getDisplayingLeftPrinterIndex()
                if (pageControl.currentPage != index) {
                    pageControl.currentPage = index
                }
            }
        }

        // Snaps horizontalScroll to the column nearest its current position. The column index is
        // round(scrollX × header item count / scroll range), and the target is index × the width
        // of the grid's first child. For example, range 2000, 5 header items and scrollX 500 give
        // 1.25, which rounds to 1; with 400 px cells it scrolls to 400. The scroll is posted to
        // run after the current pass, and nothing happens while the grid has no children.
        fun handleHorizontalScrollSnap() {
            val llm = listPrintersData.layoutManager as GridLayoutManager

            if (llm.childCount > 0) {
                val rangeWidthScroll = horizontalScroll.getComputedScrollRange().toDouble()
                val currentSX = horizontalScroll.scrollX.toDouble()
                val currentIndex = Math.round((currentSX * listHeader.adapter.itemCount) / rangeWidthScroll)

                val v = llm.getChildAt(0)
                val value = currentIndex * v.width
                horizontalScroll.post { horizontalScroll.smoothScrollTo(value.toInt(), 0) }
            }
        }
    }

    /**
     * Shared collapse state of the header: printer image alpha, remove-icon margin offset,
     * add-cell top and bottom guides, and the header guide with its min and max. It starts in the
     * fully expanded state, is handed to the header adapter, and is updated by the grid's scroll
     * listener. The min and max guides are added by updateScrollAnimationValues, and the header
     * guide in onCreate.
     */
    private var mapAnimScrollValues: HashMap<String,Any> = hashMapOf(Pair(Constants.PRINTER_HEADER_IMAGE_PRINTER_ALPHA, 1f),
            Pair(Constants.PRINTER_HEADER_NAME_BOTTOM_MARGIN, 0),
            Pair(Constants.PRINTER_HEADER_BUTTON_TOP_GUIDE, 0.3f),
            Pair(Constants.PRINTER_HEADER_BUTTON_BOTTOM_GUIDE,0.7f))


    /**
     * The order matters. The layout must be set before Holder looks up views. addScrollListener
     * runs updateScrollAnimationValues(null), which stores PRINTER_HEADER_MAX_GUIDE, and the last
     * line reads that key with !! to start the header fully expanded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_comparison)
        isTablet = LayoutHelper.isTablet(resources)
        holder = Holder(this)
        windowManager.defaultDisplay.getMetrics(dMetrics)
        numberOfColumns = getNumberOfPrintersToHeader()
        addScrollListener()
        holder.pageControl.numberOfDisplayingColumns = numberOfColumns
        mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] = mapAnimScrollValues[Constants.PRINTER_HEADER_MAX_GUIDE]!! as Float
    }

    /**
     * Loads the printer data asynchronously and builds the header and grid, except right after
     * onActivityResult, when that reload is skipped once. The page count is the number of
     * favourites plus one for the add cell. Errors are ignored, so no view is updated on failure.
     */
    override fun onStart() {
        if (onActivityRes) {
            onActivityRes = false
        } else {
            DatabaseHelper.getPrinterData(object : DataCallback {
                override fun onCompletion(data: Products) {
                    addListOfPrintersHeader(data, false)
                    addListOfPrinters(data)
                    holder.pageControl.numberOfPages = data.favorites.size + 1
                    holder.pageControl.currentPage = 0
                    holder.noFeaturesSelectedTV.visibility = if (holder.listPrintersSpecs.adapter.itemCount == 0) View.VISIBLE else View.GONE
                }

                override fun onError(error: String?) {}
            })
        }
        super.onStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Set for every request code, before the request code is checked, so the onStart that
        // follows the result never reloads.
        onActivityRes = true
        // Printer selection returns the chosen printer's identifier under PRINTER_ADD. With no
        // result and no favorites, the screen closes.
        if (requestCode == Constants.PRINTER_SELECTION_REQUEST_CODE) {
            if (data != null) {
                DatabaseHelper.addFavorite(data.getStringExtra(Constants.PRINTER_ADD), ActivityResultDataCallback(this))
            } else if (favorites.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * Back first closes an open spec popup, and only closes the screen when none is showing.
     */
    override fun onBackPressed() {
        if (SpecPopup.isShowingPopup()) {
            SpecPopup.dismissPopup()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Posting defers ConfigurationChangeRunnable to a later main-thread message, after
        // super.onConfigurationChanged has returned.
        Handler(Looper.getMainLooper()).post(ConfigurationChangeRunnable(this, newConfig))
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Only ACTION_DOWN updates isListHeaderTouch, so the flag stays the same for the rest of the
     * gesture. The event is always passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                isListHeaderTouch = LayoutHelper.isPointInsideView(ev.x, ev.y, holder.listHeader)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * False while the header adapter doesn't exist yet, that is, before the first data load.
     */
    fun isEditingMode() : Boolean = if (holder.listHeader.adapter == null) false else (holder.listHeader.adapter as PrinterComparisonHeaderAdapter).getIsEditingMode()

    /**
     * Chooses the header guide range for device type and orientation: phone 0.12–0.25 portrait and
     * 0.25–0.55 landscape, tablet 0.1–0.2 and 0.14–0.3. On a configuration change the current
     * guide is carried into the new range. It snaps to the new min when it is at or below that min
     * or equalled the old min, and to the new max in the mirror cases. Otherwise it goes through
     * normalizeForRange. For example, a phone in portrait at 0.185 that turns to landscape gets
     * 0.25. With null only the ranges are stored.
     */
    internal fun updateScrollAnimationValues(newConfig: Configuration?) {

        val orientation = newConfig?.orientation ?: LayoutHelper.getScreenOrientation(resources)

        val orientationLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE)

        val maxGuide : Float
        val minGuide : Float

        if (isTablet) {
            maxGuide = if (orientationLandscape) 0.3f else 0.2f
            minGuide = if (orientationLandscape) 0.14f else 0.1f
        } else {
            maxGuide = if (orientationLandscape) 0.55f else 0.25f
            minGuide = if (orientationLandscape) 0.25f else 0.12f
        }

        var guideHeader: Float

        if (newConfig != null) {
            guideHeader = mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] as Float

            val currentMax = mapAnimScrollValues[Constants.PRINTER_HEADER_MAX_GUIDE] as Float
            val currentMin = mapAnimScrollValues[Constants.PRINTER_HEADER_MIN_GUIDE] as Float

            if (guideHeader <= minGuide || currentMin == guideHeader) {
                guideHeader = minGuide
            } else if (guideHeader >= maxGuide || currentMax == guideHeader) {
                guideHeader = maxGuide
            } else {
                guideHeader = CalculationHelper.normalizeForRange(guideHeader, minGuide, maxGuide, currentMin, currentMax)
            }

            mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] = guideHeader
        }

        // Forces the grid's scroll listener to measure the collapse distance again for the new
        // layout.
        maxScrollOffset = 0f
        mapAnimScrollValues[Constants.PRINTER_HEADER_MAX_GUIDE] = maxGuide
        mapAnimScrollValues[Constants.PRINTER_HEADER_MIN_GUIDE] = minGuide
    }

    // MARK: Listeners
    private fun addScrollListener() {


        // Values for Scroll
        updateScrollAnimationValues(null)
        // Fade distances captured by the scroll listener below and set when maxScrollOffset is
        // measured. The logo fades over the first eighth of the grid's height and the printer
        // images over the first half; a height of 800 gives 100 px and 400 px.
        var alphaMaxLogo = 0f
        var alphaMaxPrinter = 0f

        // The grid's vertical scrolling drives the header collapse, stores each step in
        // mapAnimScrollValues, and keeps the spec-name list aligned row for row.
        holder.listPrintersData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

                // The swallowed event skips the spec-list scrollBy too, so that event's dx and dy
                // are not copied to the spec list.
                if (setSpanCount) {
                    setSpanCount = false
                    return
                }

                if (maxScrollOffset == 0f) {
                    maxScrollOffset = holder.listPrintersData.height.toFloat()
                    alphaMaxLogo = maxScrollOffset / 8
                    alphaMaxPrinter = maxScrollOffset / 2
                }

                val computeScroll: Float = recyclerView!!.computeVerticalScrollOffset().toFloat()

                // Offsets between 1 and maxScrollOffset animate. An offset of exactly 0 resets to
                // the expanded state. Anything else, such as scrolling past maxScrollOffset,
                // leaves the header as it was while the spec list still follows.
                if (computeScroll > 1 && computeScroll <= maxScrollOffset) {
                    // Scroll is clamped to 0..alphaMax, normalized over 1..alphaMax and inverted,
                    // so alpha falls as scrolling nears alphaMax and then stays at its end value.
                    val alphaValueForLogo: Float = 1 - CalculationHelper.normalize(Math.max(0f, Math.min(computeScroll, alphaMaxLogo)), 1f, alphaMaxLogo)
                    val alphaValueForImages: Float = 1 - CalculationHelper.normalize(Math.max(0f, Math.min(computeScroll, alphaMaxPrinter)), 1f, alphaMaxPrinter)
                    val bottomMargin: Int = CalculationHelper.normalize(computeScroll, 0f, 50f).toInt()
                    val currentMax = mapAnimScrollValues[Constants.PRINTER_HEADER_MAX_GUIDE]!! as Float
                    val currentMin = mapAnimScrollValues[Constants.PRINTER_HEADER_MIN_GUIDE]!! as Float
                    // Each guide is driven by the remaining distance maxScrollOffset − scroll,
                    // mapped from 1..maxScrollOffset onto its own pair. The reset branch uses 0.3
                    // and 0.7, the second values of the top and bottom pairs.
                    val guideHeader = CalculationHelper.normalizeForRange(maxScrollOffset - computeScroll,
                            currentMin, currentMax, 1f, maxScrollOffset)

                    val topGuide = CalculationHelper.normalizeForRange(maxScrollOffset - computeScroll,
                            0.15f, 0.3f, 1f, maxScrollOffset)
                    val bottomGuide = CalculationHelper.normalizeForRange(maxScrollOffset - computeScroll,
                            0.85f, 0.7f, 1f, maxScrollOffset)
                    // Re-centres the switch buttons vertically in the header as it shrinks. It is
                    // skipped when edit mode hasn't created any.
                    var switchPosY : Float? = null
                    if (!switchButtons.isEmpty()) {
                        switchPosY = ((holder.listHeader.height / 2) - (switchButtons[0].height / 2)).toFloat()
                    }
                    updateHeaderLayoutsAnimations(alphaValueForLogo, alphaValueForImages, bottomMargin,
                            guideHeader, topGuide, bottomGuide, switchPosY)

                    // Stored so that cells bound later, or brought into view by horizontal
                    // scrolling, get the same collapse state.
                    mapAnimScrollValues[Constants.PRINTER_HEADER_IMAGE_PRINTER_ALPHA] = alphaValueForImages
                    mapAnimScrollValues[Constants.PRINTER_HEADER_NAME_BOTTOM_MARGIN] = bottomMargin
                    mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_TOP_GUIDE] = topGuide
                    mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_BOTTOM_GUIDE] = bottomGuide
                    mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] = guideHeader
                } else if (computeScroll == 0f) {
                    val maxGuide = mapAnimScrollValues[Constants.PRINTER_HEADER_MAX_GUIDE]!! as Float
                    mapAnimScrollValues[Constants.PRINTER_HEADER_IMAGE_PRINTER_ALPHA] = 1f
                    mapAnimScrollValues[Constants.PRINTER_HEADER_NAME_BOTTOM_MARGIN] = 0
                    mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_TOP_GUIDE] = 0.3f
                    mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_BOTTOM_GUIDE] = 0.7f
                    mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] = maxGuide

                    var switchPosY : Float? = null
                    if (!switchButtons.isEmpty()) {
                        switchPosY = ((holder.listHeader.height / 2) - (switchButtons[0].height / 2)).toFloat()
                    }
                    updateHeaderLayoutsAnimations(1f, 1f, 0, maxGuide,
                            0.3f, 0.7f, switchPosY)
                }

                // Moves the spec-name list by the same delta, so names stay next to their value
                // rows.
                holder.listPrintersSpecs.scrollBy(dx, dy)
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * Applies collapse values to the header. A null argument leaves that property unchanged. Cells
     * are told apart by their String tag: the add cell gets its two guidelines, and printer cells
     * get image alpha and the remove icon's bottom margin, which is the default dimension plus the
     * offset. Going through updateListOfPrintersViewsOnHeader also records which cells were
     * updated. Layout params are assigned back because changing them alone doesn't make the view
     * lay out again.
     */
    private fun updateHeaderLayoutsAnimations(logoAlpha: Float?, printersAlpha: Float?, pNameMargin: Int?, guideHeaderPercent: Float?,
                                              guideTopPercent: Float?, guideBottomPercent: Float?, switchY: Float?) {

        if (guideHeaderPercent != null) {
            val params = holder.guideLineHeader.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = guideHeaderPercent
            holder.guideLineHeader.layoutParams = params
        }

        if (logoAlpha != null) {
            holder.imgLogo.alpha = logoAlpha
        }

        updateListOfPrintersViewsOnHeader().forEach { child ->
            val tag = child.tag as String

            if (tag == Constants.PRINTER_ADD_BUTTON) { // add button
                if (guideTopPercent != null) {
                    val guideLineTop = child.findViewById<Guideline>(R.id.guide_line_top)
                    val paramsGuideLineTop = guideLineTop.layoutParams as ConstraintLayout.LayoutParams
                    paramsGuideLineTop.guidePercent = guideTopPercent
                    guideLineTop.layoutParams = paramsGuideLineTop
                }
                if (guideBottomPercent != null) {
                    val guideLineBottom = child.findViewById<Guideline>(R.id.guide_line_bottom)
                    val paramsGuideLineBottom = guideLineBottom.layoutParams as ConstraintLayout.LayoutParams
                    paramsGuideLineBottom.guidePercent = guideBottomPercent
                    guideLineBottom.layoutParams = paramsGuideLineBottom
                }
            } else { // all the other printer cells
                if (printersAlpha != null) {
                    (child.findViewById<ImageView>(R.id.printer_comparison_cell_image)).alpha = printersAlpha
                }

                if (pNameMargin != null) { // update remove image bottom margin
                    val name = child.findViewById<ImageView>(R.id.printer_comparison_cell_image_remove)
                    val nameLayoutParams = name.layoutParams as ConstraintLayout.LayoutParams
                    nameLayoutParams.bottomMargin = pNameMargin + resources.getDimension(R.dimen.list_header_img_remove_default_bottom_margin).toInt()
                    name.layoutParams = nameLayoutParams
                }
            }
        }

        if (switchY != null) {
            switchButtons.forEach {
                it.y = switchY
            }
        }
    }

    // MARK: View Updates
    internal fun addListOfPrintersHeader(data: Products?, forceEditingMode: Boolean) {
        // Null data rebuilds from the last loaded currentData. Clearing listHeaderViewsIds makes
        // the next horizontal scroll reapply the collapse state to every edge cell.
        if (data != null) {
            currentData = data
        }
        listHeaderViewsIds.clear()
        favorites.clear()
        favorites.addAll(currentData.favorites)
        favorites.add(Constants.PRINTER_ADD_BUTTON)
        val viewWidth = dMetrics.widthPixels / numberOfColumns

        if (holder.listHeader.adapter == null) {
            // Creation is the only place forceEditingMode, the printers and the favourites list
            // are passed in. Later calls only push a new cell width and the animation map, then
            // rebind everything.
            holder.listHeader.adapter = PrinterComparisonHeaderAdapter(currentData.printers, favorites, didPressPrinter, forceEditingMode, viewWidth, mapAnimScrollValues, context)
        } else {
            (holder.listHeader.adapter as PrinterComparisonHeaderAdapter).apply {
                this.viewWidth = viewWidth
                this.mapAnimScrollValues = this@PrinterComparisonActivity.mapAnimScrollValues
            }
            holder.listHeader.adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reapplies the stored collapse state when the first or last visible header cell wasn't among
     * those last updated, which covers cells bound during horizontal scrolling. The logo and the
     * switch buttons are left alone.
     */
    private fun updateHeaderVisibleViewOnScrollHorizontal() {
        val llm = holder.listHeader.layoutManager as LinearLayoutManager

        val startView = holder.listHeader.findViewHolderForAdapterPosition(llm.findFirstVisibleItemPosition()).itemView
        val startViewTag = startView.tag
        val endView = holder.listHeader.findViewHolderForAdapterPosition(llm.findLastVisibleItemPosition()).itemView
        val endViewTag = endView.tag

        if (!listHeaderViewsIds.contains(startViewTag) || !listHeaderViewsIds.contains(endViewTag)) {
            val imagePrinterAlpha = mapAnimScrollValues[Constants.PRINTER_HEADER_IMAGE_PRINTER_ALPHA] as Float
            val nameMarginBottom = mapAnimScrollValues[Constants.PRINTER_HEADER_NAME_BOTTOM_MARGIN] as Int
            val guideTop = mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_TOP_GUIDE] as Float
            val guideBottom = mapAnimScrollValues[Constants.PRINTER_HEADER_BUTTON_BOTTOM_GUIDE] as Float
            val headerGuide = mapAnimScrollValues[Constants.PRINTER_HEADER_GUIDE_HEADER] as Float
            updateHeaderLayoutsAnimations(null, imagePrinterAlpha, nameMarginBottom, headerGuide, guideTop, guideBottom, null)
        }
    }

    /**
     * Columns per screen: phone portrait 2, phone landscape 4, tablet portrait 4, tablet landscape
     * 6.
     */
    internal fun getNumberOfPrintersToHeader() : Int {
        return if (isTablet) {
            if (LayoutHelper.isOrientationLandscape(resources)) {
                6
            } else {
                4
            }
        } else {
            if (LayoutHelper.isOrientationLandscape(resources)) {
                4
            } else {
                2
            }
        }
    }

    /**
     * Shows or hides the done button and switches the header adapter's edit mode, then rebinds the
     * header so cells can show or hide their remove controls.
     */
    private fun showHideOptionsToRemoveFavorites(isShow: Boolean) {
        AnimationHelper.addShowHideAnimation(holder.bttDone, isShow)
        (holder.listHeader.adapter as PrinterComparisonHeaderAdapter).setIsEditingMode(isShow)
        holder.listHeader.adapter.notifyDataSetChanged()
        updateSwitchButtonsVisibility(isShow)
    }

    /**
     * Returns the item views of the header's currently attached children, which can include cells
     * only partly on screen.
     */
    internal fun getVisibleHeaderPrintersViews() : ArrayList<View> {
        val viewsForPrinters = ArrayList<View>()

        for (i in 0 until holder.listHeader.childCount) {
            val view = holder.listHeader.getChildAt(i)
            val vh = holder.listHeader.getChildViewHolder(view)
            if (vh?.itemView != null) {
                viewsForPrinters.add(vh.itemView)
            }
        }

        return viewsForPrinters
    }

    /**
     * Returns the attached header cells and replaces listHeaderViewsIds with their tags. Every
     * header cell's tag must therefore be a String.
     */
    private fun updateListOfPrintersViewsOnHeader() : ArrayList<View> {

        val updatedListPrinters = getVisibleHeaderPrintersViews()
        val updatedListPrintersIds = ArrayList<String>()

        updatedListPrinters.forEach {
            updatedListPrintersIds.add(it.tag as String)
        }

        listHeaderViewsIds = updatedListPrintersIds

        return updatedListPrinters
    }

    // MARK: Switch Buttons
    internal fun addSwitchButtons() {

        // Old buttons are removed before new ones are inflated, so entering edit mode again
        // doesn't stack duplicates on the content root.
        if (isSwitching) return

        val root = findViewById<ContentFrameLayout>(android.R.id.content)

        switchButtons.forEach {
            root.removeView(it)
        }
        switchButtons.clear()

        // Creates numberOfColumns − 1 buttons, one per boundary between adjacent visible columns:
        // 1 for 2 columns, 5 for 6.
        for (i in 0..numberOfColumns - 2) {
            val switchButton = layoutInflater.inflate(R.layout.iv_switch_button, root, false) as ImageView
            switchButtons.add(switchButton)
            root.addView(switchButton)
            switchButton.setOnClickListener(SwitchButtonClickListener(this))
        }
    }

    internal fun updateSwitchButtonPosition() {
        // size is half of the button dimension. The y position is the header's vertical centre
        // minus a quarter of the dimension and a further 20 px.
        val size = resources.getDimension(R.dimen.iv_switch_button_size) / 2

        val yOffset = (holder.listHeader.height / 2) - (size / 2) - 20

        val screenHalf = (holder.listHeader.width / numberOfColumns) - size
        for (i in 0..(switchButtons.size - 1)) {
            // The x position works out to (i + 1) × column width − size, so button i is centred on
            // the boundary after column i. For example, a 1080 px header with 2 columns and a 96
            // px dimension gives 540 − 48 = 492.
            switchButtons[i].x = (screenHalf * (i + 1)) + (size * i)
            switchButtons[i].y = yOffset
        }
    }

    /**
     * Index in favorites of the first visible header cell's tag, or 0 when there is no view or no
     * match. Since favorites ends with the add sentinel, the add cell maps to the last page.
     */
    internal fun getDisplayingLeftPrinterIndex() : Int {
        // GET CURRENT DISPLAYING LEFT-MOST PRINTER
        val llm = holder.listHeader.layoutManager as LinearLayoutManager
        val leftView = llm.findViewByPosition(llm.findFirstVisibleItemPosition())

        var index = 0

        if (leftView != null) {
            val displayingPrinter = favorites.firstOrNull { it == leftView.tag }
            if (displayingPrinter != null) {
                index = favorites.indexOf(displayingPrinter)
            }
        }

        return index
    }

    /**
     * Animates each switch button separately toward the requested visibility.
     */
    internal fun updateSwitchButtonsVisibility(isShow : Boolean) {
       switchButtons.forEach {
           AnimationHelper.addShowHideAnimation(it, isShow)
       }
    }

    // MARK: RecyclerView (with specs)
    private fun setSelectUnselectAllButtonsHidden(hidden: Boolean) {

        // Hiding removes the buttons at once and then slides the lists up. Revealing slides the
        // lists down first and shows the buttons in onAnimationEnd.
        if (hidden) {
            holder.selectAllButton.visibility = View.GONE
            holder.unselectAllButton.visibility = View.GONE
        }

        // Room for the buttons: 48 dp in pixels, animated over the platform's medium animation
        // time.
        val buttonsHeight = LayoutHelper.getPixels(48f, resources)
        val valueAnimator = ValueAnimator.ofInt(if (hidden) buttonsHeight else 0,
                if (hidden) 0 else buttonsHeight)
        valueAnimator.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {

                // Both lists move down by the animated amount and get the same bottom padding, so
                // rows pushed below the screen edge can still be scrolled into view.
                holder.listPrintersSpecs.translationY = (valueAnimator.animatedValue as Int).toFloat()
                holder.listPrintersData.translationY = (valueAnimator.animatedValue as Int).toFloat()

                holder.listPrintersData.setPadding(holder.listPrintersData.paddingLeft, holder.listPrintersData.paddingTop,
                        holder.listPrintersData.paddingRight, valueAnimator.animatedValue as Int)

                holder.listPrintersSpecs.setPadding(holder.listPrintersSpecs.paddingLeft, holder.listPrintersSpecs.paddingTop,
                        holder.listPrintersSpecs.paddingRight, valueAnimator.animatedValue as Int)
            }
        })

        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // Only a reveal ends at buttonsHeight. A hide animation ends at 0 and leaves the
                // buttons gone.
                if (valueAnimator.animatedValue as Int == buttonsHeight) {
                    holder.selectAllButton.visibility = View.VISIBLE
                    holder.unselectAllButton.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })

        valueAnimator.start()
    }

    /**
     * Rebuilds the spec-name list and the value grid from currentData, or from data when it is
     * given. In edit mode every specification is listed so it can be toggled; otherwise only the
     * user's selection is shown. Adapters are created on the first call and updated in place and
     * rebound afterwards, and the grid's span is kept equal to the column count.
     */
    internal fun addListOfPrinters(data: Products?) {
        if (data != null) {
            currentData = data
        }

        val isForcedEditingMode = isEditingMode()
        val specs = if (isForcedEditingMode) UserOptionsManager.getAllPrinterSpecsList(context) else UserOptionsManager.getPrinterSpecList(context)

        if (holder.listPrintersSpecs.adapter == null) {
            val list = PrinterComparisonListSpecsAdapter(specs, context, isForcedEditingMode, this::didTapPrinterSpecification)
            holder.listPrintersSpecs.adapter = list
        } else {
            (holder.listPrintersSpecs.adapter as PrinterComparisonListSpecsAdapter).apply {
                isEditingMode = isForcedEditingMode
                this.specs = specs
            }
            holder.listPrintersSpecs.adapter.notifyDataSetChanged()
        }

        // Keeps, in favourites order, only SKUs that match a loaded printer. This also drops the
        // add sentinel unless a printer has that SKU. Each kept SKU takes the first printer with
        // that SKU.
        val favoritesInDB = ArrayList<String>()
        favorites.forEach {
            if (currentData.printers.any { p1 -> p1.sku == it }) {
                favoritesInDB.add(it)
            }
        }
        val printersList = ArrayList<Printer>()
        favoritesInDB.forEach {
            val p = currentData.printers.filter { p1 -> p1.sku == it }
            printersList.add(p[0])
        }

        // One column per printer plus one for the add column, but never fewer than
        // numberOfColumns, so the grid fills the screen. One printer on 4 columns gives 4; 5
        // printers give 6.
        val numberOfPrinters = if (printersList.size + 1 < numberOfColumns) {
            numberOfColumns
        } else { printersList.size + 1 }

        val compSpecifications = getComparisonSpecificationsMap(printersList)

        val viewWidth = dMetrics.widthPixels / numberOfColumns
        // One cell per specification per column. For example, 10 specs × 4 columns gives a fresh
        // array of 40 zeros on each call.
        val size = specs.size * numberOfPrinters
        val compSpecValuesArray = IntArray(size)

        if (holder.listPrintersData.adapter == null) {
            val list = PrinterComparisonSpecsAdapter(compSpecValuesArray, specs, printersList, numberOfPrinters, viewWidth,
                    compSpecifications, context, this::didTapPrinterSpecification, isForcedEditingMode)
            holder.listPrintersData.adapter = list
            holder.listPrintersData.layoutManager = GridLayoutManager(context, numberOfPrinters)
        } else {
            (holder.listPrintersData.adapter as PrinterComparisonSpecsAdapter).apply {
                isEditingModeOn = isForcedEditingMode
                elements = compSpecValuesArray
                this.specs = specs
                this.printers = printersList
                this.numberColumns = numberOfPrinters
                this.compSpecifications = compSpecifications
                this.viewWidth = viewWidth
            }
            (holder.listPrintersData.layoutManager as GridLayoutManager).spanCount = numberOfPrinters
            holder.listPrintersData.adapter.notifyDataSetChanged()
        }
    }

    /**
     * In edit mode a tap toggles the specification, both in UserOptionsManager and in its isActive
     * flag, and rebinds both lists. Outside edit mode it opens a popup with the spec's name and
     * description, and does nothing if the spec has no description.
     */
    private fun didTapPrinterSpecification(spec : PrinterSpecification) {
        if (isEditingMode()) {
            if (spec.isActive) {
                UserOptionsManager.removePrinterSpec(this.context, spec)
            } else {
                UserOptionsManager.addPrinterSpec(this.context, spec)
            }
            spec.isActive = !spec.isActive
            holder.listPrintersSpecs.adapter.notifyDataSetChanged()
            holder.listPrintersData.adapter.notifyDataSetChanged()
        } else if (spec.textId != null) {
            SpecPopup.presentPopup(this.context, findViewById(android.R.id.content),
                    resources.getString(spec.nameId), resources.getString(spec.textId!!))
        }
    }

    /**
     * Maps each yes/no feature to the printers that have it. Dual trays means paperTray > 1, and
     * printers without specifications are left out of every entry. The colour speed, mono speed
     * and resolution entries hold only the single top printer, and only when all values among
     * printers that have the value differ. Speeds 15, 10, 8 give the 15 printer; 15, 15, 8 give no
     * entry at all.
     */
    private fun getComparisonSpecificationsMap(printers : List<Printer>) : HashMap<PrinterSpecificationsType, List<Printer>> {
        val compSpecifications = HashMap<PrinterSpecificationsType, List<Printer>>()
        val pWithSpecs = printers.filter { it.specifications != null }
        compSpecifications[PrinterSpecificationsType.SCAN] = pWithSpecs.filter { it.specifications!!.scan }
        compSpecifications[PrinterSpecificationsType.FAX] = pWithSpecs.filter { it.specifications!!.fax }
        compSpecifications[PrinterSpecificationsType.WIFI] = pWithSpecs.filter { it.specifications!!.wifi }
        compSpecifications[PrinterSpecificationsType.LAN] = pWithSpecs.filter { it.specifications!!.lan }
        compSpecifications[PrinterSpecificationsType.DUPLEX] = pWithSpecs.filter { it.specifications!!.duplex }
        compSpecifications[PrinterSpecificationsType.ADF] = pWithSpecs.filter { it.specifications!!.adf }
        compSpecifications[PrinterSpecificationsType.CD_DVD_PRINT] = pWithSpecs.filter { it.specifications!!.cdDvd }
        compSpecifications[PrinterSpecificationsType.TOUCHSCREEN] = pWithSpecs.filter { it.specifications!!.touchscreen }
        compSpecifications[PrinterSpecificationsType.MEMORY_CARD_SLOT] = pWithSpecs.filter { it.specifications!!.memoryCard }
        compSpecifications[PrinterSpecificationsType.REAR_PAPER_PATH] = pWithSpecs.filter { it.specifications!!.rearPaperPath }
        compSpecifications[PrinterSpecificationsType.DUAL_PAPER_TRAYS] = pWithSpecs.filter { it.specifications!!.paperTray > 1 }
        compSpecifications[PrinterSpecificationsType.NFC] = pWithSpecs.filter { it.specifications!!.nfc }
        compSpecifications[PrinterSpecificationsType.EPSON_I_PRINT] = pWithSpecs.filter { it.specifications!!.iprint }
        compSpecifications[PrinterSpecificationsType.EMAIL_PRINT] = pWithSpecs.filter { it.specifications!!.emailPrint }
        compSpecifications[PrinterSpecificationsType.APPLE_AIR_PRINT] = pWithSpecs.filter { it.specifications!!.appleAirprint }
        compSpecifications[PrinterSpecificationsType.SCAN_TO_CLOUD] = pWithSpecs.filter { it.specifications!!.scantocloud }

        var pWithComparisonValuesCheck = pWithSpecs.filter { it.specifications!!.isoColourSpeed != null }
                .sortedByDescending { it.specifications!!.isoColourSpeed!!.value }
        var allDifferent: Boolean

        if (pWithComparisonValuesCheck.isNotEmpty()) {
            allDifferent = pWithComparisonValuesCheck.size == pWithComparisonValuesCheck.distinctBy { it.specifications!!.isoColourSpeed!!.value }.size
            if (allDifferent) {
                compSpecifications[PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR] = Arrays.asList(pWithComparisonValuesCheck[0])
            }
        }

        pWithComparisonValuesCheck = pWithSpecs.filter { it.specifications!!.isoMonoSpeed != null }
                .sortedByDescending { it.specifications!!.isoMonoSpeed!!.value }
        if (pWithComparisonValuesCheck.isNotEmpty()) {
            allDifferent = pWithComparisonValuesCheck.size == pWithComparisonValuesCheck.distinctBy { it.specifications!!.isoMonoSpeed!!.value }.size
            if (allDifferent) {
                compSpecifications[PrinterSpecificationsType.ISO_PRINT_SPEED_MONO] = Arrays.asList(pWithComparisonValuesCheck[0])
            }
        }

        // Resolution is ranked by height × width. For example, 5760×1440 (8,294,400) beats
        // 4800×1200 (5,760,000).
        pWithComparisonValuesCheck = pWithSpecs.filter { it.specifications!!.resolution != null }
                .sortedByDescending { it.specifications!!.resolution!!.height * it.specifications!!.resolution!!.width }
        if (pWithComparisonValuesCheck.isNotEmpty()) {
            allDifferent = pWithComparisonValuesCheck.size ==
                    pWithComparisonValuesCheck.distinctBy { it.specifications!!.resolution!!.height * it.specifications!!.resolution!!.width }.size
            if (allDifferent) {
                compSpecifications[PrinterSpecificationsType.PRINTER_RESOLUTION] = Arrays.asList(pWithComparisonValuesCheck[0])
            }
        }

        return compSpecifications
    }

    /**
     * Stores all or none of the specifications as selected, then reloads the printer data and
     * rebuilds the lists. Load errors are ignored.
     */
    internal fun didClickSelectAllButton(selectAll: Boolean) {
        if (selectAll) {
            UserOptionsManager.addAllPrinterSpecsToList(context)
        } else {
            UserOptionsManager.removeAllPrinterSpecs(context)
        }

        DatabaseHelper.getPrinterData(object : DataCallback {
            override fun onCompletion(data: Products) {
                addListOfPrinters(data)
            }

            override fun onError(error: String?) {}
        })
    }
}
