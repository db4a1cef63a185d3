package eu.calvanor.printerguide.UI.Activities

import eu.calvanor.printerguide.Database.Models.Printer
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Compares the Printers Image Resolution area Spec  to sort list
 */
class ResolutionAreaComparator : Comparator<Printer> {
    /**
     * Sorts by resolution area, height times width, largest first. For example, 600 by 1200 gives
     * 720000.
     */
    override fun compare(a: Printer, b: Printer) = compareValues(b.specifications!!.resolution!!.height * b.specifications!!.resolution!!.width, a.specifications!!.resolution!!.height * a.specifications!!.resolution!!.width)
}
