/*
 * Builds the header row of the printer comparison, one cell per favorites entry, in the same
 * order. getItemViewType returns a layout resource id, and onCreateViewHolder inflates it
 * directly, so add-button cells and printer cells never share a recycled holder. Each bind sets
 * the cell width from viewWidth, finds the printer by sku and applies values from
 * mapAnimScrollValues, which the adapter holds and hands on unchanged. A single click listener
 * serves both the add button and every remove icon.
 */
package eu.calvanor.printerguide.Adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Helpers.AnimationHelper
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.Constants

import java.util.HashMap

/**
 * Header cells of the comparison table, one per entry in favorites. The entry [Constants.PRINTER_ADD_BUTTON]
 * becomes the add button; every other entry must match a printer sku, or binding throws.
 */
class PrinterComparisonHeaderAdapter(private val printers: List<Printer>, private val favorites: List<String>, private val click: View.OnClickListener, private var isEditingMode:Boolean, var viewWidth:Int, var mapAnimScrollValues: HashMap<String, Any>, private val context: Context) : RecyclerView.Adapter<PrinterComparisonHeaderAdapter.ViewHolder>() {

    /**
     * The printers list is searched on each bind, so its order does not matter; only favorites
     * decides the order of the cells.
     */
    override fun onBindViewHolder(holder: PrinterComparisonHeaderAdapter.ViewHolder, position: Int) {
        val printerInfo = favorites[position]
        holder.bindView(printerInfo, this.printers, isEditingMode, viewWidth, this.click, mapAnimScrollValues, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrinterComparisonHeaderAdapter.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val printerSku = favorites[position]
        var layoutId = R.layout.printer_comparison_header
        if (printerSku == Constants.PRINTER_ADD_BUTTON) {
            layoutId = R.layout.printer_comparison_header_button
        }
        return layoutId
    }

    override fun getItemCount(): Int {
        return favorites.size
    }

    /**
     * This only stores the flag: cells that are already bound keep their old remove-icon state
     * until the adapter rebinds them.
     */
    fun setIsEditingMode(mode: Boolean) {
        isEditingMode = mode
    }

    fun getIsEditingMode(): Boolean {
        return isEditingMode
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(favoriteId: String, printers: List<Printer>, isEditingMode: Boolean, viewWidth: Int, click: View.OnClickListener, mapAnimScrollValues: HashMap<String, Any>, context: Context) {

            // Set cell width
            val params = itemView.layoutParams
            // Each cell is one pixel wider than viewWidth; a viewWidth of 200 gives a cell 201
            // wide.
            params.width = viewWidth + 1
            itemView.layoutParams = params

            // The cell is tagged with its favorites entry, either the sku or the add-button key,
            // so code holding the view can tell which entry it shows.
            itemView.tag = favoriteId


            // Add button case
            if (favoriteId == Constants.PRINTER_ADD_BUTTON) {
                val buttonAdd = itemView.findViewById(R.id.printer_selection_cell_add) as Button
                buttonAdd.setOnClickListener(click)
            } else {

                // Printer selection cell
                val printer = printers.first { it.sku == favoriteId }

                // Set printer name
                val name = itemView.findViewById(R.id.printer_comparison_cell_name) as TextView
                name.text = printer.name

                // Printer image
                val image = itemView.findViewById(R.id.printer_comparison_cell_image) as ImageView
                Picasso.get()
                        .load(printer.imageUrl)
                        .into(image)
                image.tag = favoriteId

                // Printer image height
                val height = context.resources.getDimension(R.dimen.list_header_img_printer_height).toInt()
                // getDimension returns a float pixel size, and toInt truncates it.
                image.layoutParams.height = height

                // Printer remove option
                val remove = itemView.findViewById(R.id.printer_comparison_cell_image_remove) as ImageView
                AnimationHelper.addShowHideAnimation(remove, isEditingMode)
                // The remove icon carries the sku in its tag, so the shared listener can tell
                // which printer's icon was tapped.
                remove.tag = favoriteId

                // Click listener
                remove.setOnClickListener(click)

                // Update printer image alpha
                val printerAlpha = mapAnimScrollValues[Constants.PRINTER_HEADER_IMAGE_PRINTER_ALPHA] as Float
                // The map must hold a Float under the alpha key; if the entry is missing or has
                // another type, the cast above throws during binding.
                image.alpha = printerAlpha

                // Update remove icon bottom margin
                val bottomMargin = mapAnimScrollValues[Constants.PRINTER_HEADER_NAME_BOTTOM_MARGIN] as Int
                val layoutParams =  remove.getLayoutParams() as ConstraintLayout.LayoutParams
                // The margin is the scroll-driven value plus the default dimension, truncated; 12
                // from the map and 8.6 from resources give 20.
                layoutParams.bottomMargin = bottomMargin + context.resources.getDimension(R.dimen.list_header_img_remove_default_bottom_margin).toInt()
                // The params are assigned back so that the new margin is applied at the next
                // layout.
                remove.setLayoutParams(layoutParams)
            }
        }
    }
}
