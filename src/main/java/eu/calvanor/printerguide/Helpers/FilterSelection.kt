/*
 * Holds a filter string with its specification type and active flag, plus a list of sub-filters
 * that each carry their own flag.
 */
package eu.calvanor.printerguide.Helpers

import eu.calvanor.printerguide.Utils.PrinterSpecificationsType
import java.util.ArrayList

class FilterSelection(var filter: String, var type: PrinterSpecificationsType) {

    var is_active: Boolean = false
    var group_filters: ArrayList<GroupFilter> = ArrayList()

    public class GroupFilter (var filter: String = "", var is_active: Boolean = false) {

    }
}
