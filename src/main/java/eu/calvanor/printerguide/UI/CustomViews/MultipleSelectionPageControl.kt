/*
 * A row of page dots in which a run of consecutive dots, one per displayed column, is drawn large
 * and selected. Setting numberOfPages rebuilds the dots unstyled. Setting currentPage restyles
 * every dot using numberOfDisplayingColumns, so that value must be set first.
 */
package eu.calvanor.printerguide.UI.CustomViews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.R
import kotlin.properties.Delegates

@SuppressLint("InflateParams")
class MultipleSelectionPageControl(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Each assignment removes all children and inflates `new` fresh dots. Assigning 0 leaves the
     * row empty.
     */
    var numberOfPages by Delegates.observable(0) { _, _, new ->
        removeAllViews()
        dots.clear()

        val inflater = LayoutInflater.from(context)
        for (i in 0 until new) {
            val dot = inflater.inflate(R.layout.page_control_dot, null)
            dots.add(dot)
            addView(dot)
        }
    }

    var numberOfDisplayingColumns = 0
    /**
     * The observer runs on every assignment, even of an unchanged value, so reassigning restyles
     * the dots.
     */
    var currentPage by Delegates.observable(0) { _, _, new ->
        val currentIndex = new
        val dotSize = LayoutHelper.getPixels(8f, resources)
        val smallDotSize = LayoutHelper.getPixels(6f, resources)
        val paddingSize = LayoutHelper.getPixels(2f, resources)

        dots.forEachIndexed { iteration, view ->
            val isSelected = iteration >= currentIndex && iteration <= currentIndex + numberOfDisplayingColumns - 1
            val size = if (isSelected) dotSize else smallDotSize
            val drawable = if (isSelected) R.drawable.page_control_dot_selected
            else R.drawable.page_control_dot_not_selected

            view.background = LayoutHelper.getDrawable(resources, drawable)
            view.layoutParams = LayoutParams(size, size).apply {
                marginStart = paddingSize
                marginEnd = paddingSize
            }
        }
    }

    /**
     * The list matches the child views in order, so a dot's index is its page index.
     */
    private var dots = ArrayList<View>()
}
