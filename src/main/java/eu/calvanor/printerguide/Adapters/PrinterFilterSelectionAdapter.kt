/*
 * Binds a list of FilterSelection entries to RecyclerView rows. An entry with non-empty
 * group_filters becomes a group row with two child checkboxes, and any other entry becomes a
 * single checkbox row. Each position reports itself as its own view type, so onCreateViewHolder
 * can read the view type back as an index into items and pick the layout from that entry. Checkbox
 * clicks write is_active straight into the FilterSelection objects held in items, then forward the
 * click to the shared listener, which can read the updated state from the list.
 */
package eu.calvanor.printerguide.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import eu.calvanor.printerguide.Helpers.FilterSelection
import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

/**
 * click is shared by every checkbox in every row and is only invoked after the matching
 * FilterSelection has been updated.
 */
class PrinterFilterSelectionAdapter(var items: ArrayList<FilterSelection>, private val context: Context, private val click: View.OnClickListener) : RecyclerView.Adapter<PrinterFilterSelectionAdapter.ViewHolder>() {

    // Gets the number of filters in the list
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items[position], isItemTypeGroup(position), click)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        if (isItemTypeGroup(viewType)) {
            itemView = LayoutInflater.from(context).inflate(R.layout.printer_filter_group_cell, parent, false)
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.printer_filter_cell, parent, false)
        }
        return ViewHolder(itemView)
    }

    /**
     * True when the entry has any group_filters; bindView then reads indices 0 and 1, so a group
     * entry needs at least two children.
     */
    private fun isItemTypeGroup(index: Int) : Boolean{
        return !items[index].group_filters.isEmpty()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row a distinct view type, which lets isItemTypeGroup
        // be called with viewType in onCreateViewHolder; a view holder is then only reused for
        // rows of the same position.
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(filter: FilterSelection, isItemTypeGroup: Boolean, click: View.OnClickListener) {
            if(isItemTypeGroup) {
                val checkbox_filer_child_1: CheckBox = itemView.findViewById(R.id.checkbox_filer_child_1)
                val checkbox_filer_child_2: CheckBox = itemView.findViewById(R.id.checkbox_filer_child_2)

                itemView.findViewById<TextView>(R.id.txt_filter_group).text = filter.filter
                itemView.findViewById<TextView>(R.id.txt_filter_child_1).text = filter.group_filters[0].filter
                itemView.findViewById<TextView>(R.id.txt_filter_child_2).text = filter.group_filters[1].filter

                // Checkbox state is restored from the model on each bind, so recycled or rebound
                // rows show the current is_active values.
                checkbox_filer_child_1.isChecked = filter.group_filters[0].is_active
                checkbox_filer_child_2.isChecked = filter.group_filters[1].is_active

                // The two children allow at most one active choice: if child 2 is on and child 1
                // is tapped, child 1 becomes true and child 2 false in both model and view;
                // tapping an already checked child 1 leaves both false.
                checkbox_filer_child_1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        filter.group_filters[0].is_active = checkbox_filer_child_1.isChecked
                        filter.group_filters[1].is_active = false
                        checkbox_filer_child_2.isChecked = false
                        click.onClick(view)
                    }
                })

                checkbox_filer_child_2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        filter.group_filters[0].is_active = false
                        filter.group_filters[1].is_active = checkbox_filer_child_2.isChecked
                        checkbox_filer_child_1.isChecked = false
                        click.onClick(view)
                    }
                })

            } else {
                // NONE entries render as an empty spacer row, with a fixed height from
                // LayoutHelper.getPixels(80f), no text, and the checkbox removed from the layout.
                if(filter.type == PrinterSpecificationsType.NONE) {
                    itemView.layoutParams.height =  LayoutHelper.getPixels(80f,itemView.context.resources)
                    itemView.findViewById<TextView>(R.id.txt_filter).text = ""
                    itemView.findViewById<CheckBox>(R.id.checkbox_filter).visibility = View.GONE
                }
                else {
                    itemView.findViewById<TextView>(R.id.txt_filter).text = filter.filter
                    itemView.findViewById<CheckBox>(R.id.checkbox_filter).isChecked = filter.is_active

                    itemView.findViewById<CheckBox>(R.id.checkbox_filter).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The checkbox has already toggled when onClick runs, so isChecked is
                            // the new value and is copied into the model before the shared
                            // listener sees the click.
                            filter.is_active = itemView.findViewById<CheckBox>(R.id.checkbox_filter).isChecked
                            click.onClick(view)
                        }
                    })
                }
            }
        }
    }
}
