/*
 * Shows Printer entries in a RecyclerView, optionally preceded by header rows whose count depends
 * on orientation: one in portrait, two in landscape. getItemCount, onBindViewHolder and
 * isItemTypeHeader each check orientation again, and must agree on the same offset between row
 * positions and item indices. Each position is its own view type, letting onCreateViewHolder
 * choose the header or cell layout from the position alone. Add buttons share one click listener
 * and carry the printer sku as their tag.
 */
package eu.calvanor.printerguide.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.R

class PrinterSelectionAdapter(private val items: List<Printer>, private val context: Context, private val click: View.OnClickListener, private val showHeader: Boolean) : RecyclerView.Adapter<PrinterSelectionAdapter.ViewHolder>() {
    // Gets the number of printers in the list, plus header rows if shown
    override fun getItemCount(): Int {
        // Header rows add to the count: with 5 printers the list has 5 rows without a header, 6 in
        // portrait and 7 in landscape.
        if(!showHeader) {
            return items.size
        } else if(LayoutHelper.isOrientationLandscape(context.resources)) {
            return items.size + 2
        } else {
            return items.size + 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(!showHeader) {
            holder.bindView(items[position], click)
        }
        else {
            // moveItem is true in portrait, where items start at position 1. In landscape, items
            // start at position 2 and position 1 is a second header with its text hidden. For
            // example, in landscape with 3 printers, positions 0 and 1 are headers and position 4
            // binds items[2].
            val moveItem = !LayoutHelper.isOrientationLandscape(context.resources)
            if(position == 0)
                holder.bindView(true)
            else if(moveItem && position > 0)
                holder.bindView(items[position - 1], click)
            else if(!moveItem && position == 1)
                holder.bindView(false)
            else if(!moveItem && position > 1)
                holder.bindView(items[position - 2], click)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        // viewType equals position here, so the header layout is used for position 0, or for
        // positions 0 and 1 in landscape, only when showHeader is set.
        if (showHeader && isItemTypeHeader(viewType)) {
            itemView = LayoutInflater.from(context).inflate(R.layout.printer_selection_header, parent, false)
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.printer_selection_cell, parent, false)
        }
        return ViewHolder(itemView)
    }

    private fun isItemTypeHeader(index: Int) : Boolean{
        if(LayoutHelper.isOrientationLandscape(context.resources))
            return index <= 1
        else
            return index == 0
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(printer: Printer, click: View.OnClickListener) {
            // The sku tag lets the shared click listener tell which printer's add button was
            // pressed.
            itemView.findViewById<Button>(R.id.printer_selection_cell_add).tag = printer.sku
            itemView.findViewById<Button>(R.id.printer_selection_cell_add).setOnClickListener(click)
            itemView.findViewById<TextView>(R.id.printer_selection_cell_name).text = printer.name
            // Picasso loads the image URL asynchronously into the cell's ImageView.
            Picasso.get().load(printer.imageUrl).into(itemView.findViewById<ImageView>(R.id.printer_selection_cell_image))
        }

        fun bindView(showHeader: Boolean) {
            // The header text view may be missing from the inflated layout
            if(itemView.findViewById<TextView>(R.id.printer_selection_cell_header) != null)
                // INVISIBLE, unlike GONE, keeps the header view's space in the layout while hiding
                // its text.
                itemView.findViewById<TextView>(R.id.printer_selection_cell_header).visibility =
                        if(showHeader) View.VISIBLE else View.INVISIBLE
        }
    }
}
