/*
 * Lists the specification types as tappable cells, one per entry in specs. On each bind the cell
 * reads the current isEditingMode and the spec's isActive flag to choose its text color and
 * background. Taps are passed to didTapPrinterSpec along with that spec. Both specs and
 * isEditingMode are public vars, so a change shows only after the adapter rebinds its cells.
 */
package eu.calvanor.printerguide.Adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import eu.calvanor.printerguide.Helpers.LayoutHelper
import eu.calvanor.printerguide.Helpers.PrinterSpecification
import eu.calvanor.printerguide.R

class PrinterComparisonListSpecsAdapter(var specs: List<PrinterSpecification>, private val context: Context, var isEditingMode:Boolean, private val didTapPrinterSpec: (PrinterSpecification) -> Unit) : RecyclerView.Adapter<PrinterComparisonListSpecsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: PrinterComparisonListSpecsAdapter.ViewHolder, position: Int) {
        val spec = specs[position]
        holder.bindView(spec, context, isEditingMode, didTapPrinterSpec)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrinterComparisonListSpecsAdapter.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.printer_specification_type_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return specs.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(spec: PrinterSpecification, context: Context, isEditingMode: Boolean, didTapPrinterSpec: (PrinterSpecification) -> Unit) {

            // The listener is replaced on every bind, so a recycled cell always reports the spec
            // it now shows rather than an earlier one.
            itemView.setOnClickListener{ didTapPrinterSpec(spec) }
            // The spec type is stored as the tag so code holding the view can identify which spec
            // the cell stands for.
            itemView.tag = spec.type

            var specName = itemView.findViewById(R.id.printer_spec_name) as TextView
            specName.text = context.resources.getString(spec.nameId)

            var textColor = R.color.toreaBay
            // Text turns gray only for inactive specs in editing mode; outside editing, every spec
            // uses the normal color whatever its isActive value.
            if (isEditingMode && !spec.isActive) {
                textColor = R.color.grayChateau
            }
            itemView.findViewById<TextView>(R.id.printer_spec_name).setTextColor(ContextCompat.getColor(context, textColor))

            var backgroundId = R.drawable.printer_spec_item_background
            // There are three cases: outside editing the default background is used, and in
            // editing the active or inactive background is chosen by spec.isActive.
            if (isEditingMode && spec.isActive) {
                backgroundId =  R.drawable.printer_spec_item_background_active
            } else if (isEditingMode && !spec.isActive) {
                backgroundId =  R.drawable.printer_spec_item_background_inactive

            }
            // Background drawable depending on edit state
            var layout = itemView.findViewById(R.id.ll_printer_spec_item_cell) as LinearLayout
            layout.background = LayoutHelper.getDrawable(context, backgroundId)
        }
    }
}
