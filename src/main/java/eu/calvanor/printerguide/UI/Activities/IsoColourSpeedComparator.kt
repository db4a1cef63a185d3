package eu.calvanor.printerguide.UI.Activities

import eu.calvanor.printerguide.Database.Models.Printer
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Compares the Printers ISO COLOR Speed to sort list
 */
class IsoColourSpeedComparator : Comparator<Printer> {
    /**
     * b is compared with a, so the fastest colour speed comes first; a missing spec throws.
     */
    override fun compare(a: Printer, b: Printer) = compareValues(b.specifications!!.isoColourSpeed!!.value, a.specifications!!.isoColourSpeed!!.value)
}
