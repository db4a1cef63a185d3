package eu.calvanor.printerguide.UI.Activities

import eu.calvanor.printerguide.Database.Models.Printer
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Compares the Printers ISO MONO Speed to sort list
 */
class IsoMonoSpeedComparator : Comparator<Printer> {
    /**
     * b is compared with a, so the fastest mono speed comes first; a missing spec throws.
     */
    override fun compare(a: Printer, b: Printer) = compareValues(b.specifications!!.isoMonoSpeed!!.value, a.specifications!!.isoMonoSpeed!!.value)
}
