package eu.calvanor.printerguide.UI.Activities

import eu.calvanor.printerguide.Database.Models.Printer
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Compares the Printers ISO MONO Speed to sort list
 */
class IsoMonoSpeedComparator<T> : Comparator<T> {
    /**
     * b is compared with a, so the fastest mono speed comes first; a missing spec throws.
     */
    override fun compare(a: T, b: T) = compareValues((b as Printer).specifications!!.isoMonoSpeed!!.value, (a as Printer).specifications!!.isoMonoSpeed!!.value)
}
