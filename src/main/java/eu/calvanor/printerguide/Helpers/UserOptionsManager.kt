/*
 * Reads and edits the saved set of chosen specification type names in the app's private
 * SharedPreferences. It turns that set into PrinterSpecification lists sorted by position. Each
 * change copies the stored set or builds a new one, then writes it back with apply(). The write
 * reaches disk later, but later reads in the same process see it at once. An absent set and an
 * empty set differ: getPrinterSpecList fills an absent set with all defaults, while
 * removeAllPrinterSpecs stores an empty one that is never refilled.
 */
package eu.calvanor.printerguide.Helpers

import android.content.Context
import android.content.SharedPreferences
import eu.calvanor.printerguide.Utils.Constants
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

/**
 * Keeps the user's chosen printer specifications as a set of enum constant names under
 * [Constants.SAVED_SPEC_LIST].
 */
class UserOptionsManager {

    companion object {
        /**
         * On first use nothing is stored, so it seeds the defaults and reads again. Each name is
         * mapped back with PrinterSpecification.specOfType.
         */
        fun getPrinterSpecList(context: Context): ArrayList<PrinterSpecification> {
            val sharedPreferences = getSharedPreferences(context)
            var specList = sharedPreferences.getStringSet(Constants.SAVED_SPEC_LIST, null)
            if (specList == null) {
                addAllPrinterSpecsToList(context)
                // apply() updates the in-memory preferences at once, so this second read already
                // sees the seeded set.
                specList = sharedPreferences.getStringSet(Constants.SAVED_SPEC_LIST, null)
            }
            // Sorting by position gives a fixed order whatever the set's hash order.
            return ArrayList(specList.map { PrinterSpecification.specOfType(it) }
                .sortedBy { it.position })
        }

        /**
         * Unlike getPrinterSpecList, this returns all default specs sorted by position, each
         * flagged by whether the saved set holds it.
         */
        fun getAllPrinterSpecsList(context: Context): ArrayList<PrinterSpecification> {
            val sharedPreferences = getSharedPreferences(context)
            val all = sharedPreferences.getStringSet(Constants.SAVED_SPEC_LIST, null)

            val allSpecs = ArrayList(generateDefaultPrinterSpecs().map { PrinterSpecification.specOfType(it) }
                .sortedBy { it.position })
            // For example, with the saved set {INK, FAX}, all 25 defaults are returned and only
            // INK and FAX are active. A saved name that is not a default is not listed.
            allSpecs.forEach {
                // A spec is active only when its name is in the saved set. Nothing saved yet means
                // every default, as in getPrinterSpecList.
                it.isActive = all?.contains(it.type.name) ?: true
            }
            return allSpecs
        }

        fun removeAllPrinterSpecs(context: Context) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // An empty set is stored rather than the key removed, so getPrinterSpecList later
            // returns an empty list instead of seeding the defaults again.
            editor.putStringSet(Constants.SAVED_SPEC_LIST, HashSet())
            editor.apply()
        }

        fun removePrinterSpec(context: Context, spec: PrinterSpecification) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // Copy, since the set returned by SharedPreferences must not be modified
            val list = HashSet(sharedPreferences.getStringSet(Constants.SAVED_SPEC_LIST, null))
            // Removing a name that is not in the set leaves the set unchanged.
            list.remove(spec.type.name)
            editor.putStringSet(Constants.SAVED_SPEC_LIST, list)
            editor.apply()
        }

        fun addPrinterSpec(context: Context, spec: PrinterSpecification) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()
            val list = sharedPreferences.getStringSet(Constants.SAVED_SPEC_LIST, null)
            // The set is copied for the same reason as in removePrinterSpec. Adding a name already
            // present changes nothing.
            val newList = HashSet(list)
            newList.add(spec.type.name)
            editor.putStringSet(Constants.SAVED_SPEC_LIST, newList)
            editor.apply()
        }

        fun addAllPrinterSpecsToList(context: Context) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // Overwrites whatever is stored, including the user's removals, with the full default
            // set.
            editor.putStringSet(Constants.SAVED_SPEC_LIST, generateDefaultPrinterSpecs())
            editor.apply()
        }

        private fun getSharedPreferences(context: Context): SharedPreferences {
            // Every method shares this one private preferences file, keyed by
            // Constants.APP_PREFERENCES.
            return context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE)
        }

        /**
         * The defaults are the 25 listed types. Both list getters pass these names to specOfType.
         */
        private fun generateDefaultPrinterSpecs(): Set<String> {
            return HashSet(listOf(
                PrinterSpecificationsType.PAPER_FORMAT.name,
                PrinterSpecificationsType.INK.name,
                PrinterSpecificationsType.INK_TECHNOLOGY.name,
                PrinterSpecificationsType.COLOUR.name,
                PrinterSpecificationsType.SUITED_FOR.name,
                PrinterSpecificationsType.ISO_PRINT_SPEED_MONO.name,
                PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR.name,
                PrinterSpecificationsType.PRINTER_RESOLUTION.name,
                PrinterSpecificationsType.SCAN.name,
                PrinterSpecificationsType.FAX.name,
                PrinterSpecificationsType.WIFI.name,
                PrinterSpecificationsType.LAN.name,
                PrinterSpecificationsType.DUPLEX.name,
                PrinterSpecificationsType.ADF.name,
                PrinterSpecificationsType.CD_DVD_PRINT.name,
                PrinterSpecificationsType.TOUCHSCREEN.name,
                PrinterSpecificationsType.MEMORY_CARD_SLOT.name,
                PrinterSpecificationsType.REAR_PAPER_PATH.name,
                PrinterSpecificationsType.DUAL_PAPER_TRAYS.name,
                PrinterSpecificationsType.NFC.name,
                PrinterSpecificationsType.EPSON_I_PRINT.name,
                PrinterSpecificationsType.EMAIL_PRINT.name,
                PrinterSpecificationsType.APPLE_AIR_PRINT.name,
                PrinterSpecificationsType.SCAN_TO_CLOUD.name,
                PrinterSpecificationsType.DIMENSIONS.name
            ))
        }
    }
}
