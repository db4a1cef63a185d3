/*
 * Maps the name of a PrinterSpecificationsType constant to a PrinterSpecification that carries the
 * string resource for its label, an optional icon and description resource, and a display
 * position. specOfType is the only builder here: it compares the given string against each
 * constant's name in turn and returns on the first match, so a caller holding only a type name can
 * get a display-ready object. Every object it creates starts active. An unknown name falls through
 * to an assertion and then to a fixed default object.
 */
package eu.calvanor.printerguide.Helpers

import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.PrinterSpecificationsType

/**
 * nameId and textId hold R.string ids and imageId holds an R.mipmap id, with a null imageId or
 * textId meaning none is set. position is the order, from 0 to 24, in which specOfType numbers the
 * types, and isActive is a mutable flag that specOfType always sets to true.
 */
public class PrinterSpecification(
        var type: PrinterSpecificationsType,
        var nameId: Int,
        var imageId: Int?,
        var textId: Int?,
        var position: Int,
        var isActive: Boolean
) {

    companion object {

        /**
         * Builder used for creating a PrinterSpecification object.
         */
        fun specOfType(type: String): PrinterSpecification {

            // Comparison is exact and case-sensitive against the enum constant's name, so
            // "PAPER_FORMAT" matches but "paper_format" or a padded string does not. The branches
            // are checked top to bottom, and each one returns at once.
            if (type == PrinterSpecificationsType.PAPER_FORMAT.name) {
                return PrinterSpecification(PrinterSpecificationsType.PAPER_FORMAT, R.string.paper_format, null, null, 0, true)
            } else if (type == PrinterSpecificationsType.INK.name) {
                return PrinterSpecification(PrinterSpecificationsType.INK, R.string.Ink, null, null, 1, true)
            } else if (type == PrinterSpecificationsType.INK_TECHNOLOGY.name) {
                // INK_TECHNOLOGY, COLOUR and SUITED_FOR have a description id but no icon, while
                // PAPER_FORMAT, INK, both print speeds and the resolution have neither.
                return PrinterSpecification(PrinterSpecificationsType.INK_TECHNOLOGY, R.string.ink_technology, null, R.string.ink_technology_desc, 2, true)
            } else if (type == PrinterSpecificationsType.COLOUR.name) {
                return PrinterSpecification(PrinterSpecificationsType.COLOUR, R.string.Colours, null, R.string.colours_desc, 3, true)
            } else if (type == PrinterSpecificationsType.SUITED_FOR.name) {
                return PrinterSpecification(PrinterSpecificationsType.SUITED_FOR, R.string.suited_for, null, R.string.suited_for_desc, 4, true)
            } else if (type == PrinterSpecificationsType.ISO_PRINT_SPEED_MONO.name) {
                return PrinterSpecification(PrinterSpecificationsType.ISO_PRINT_SPEED_MONO, R.string.iso_printing_speed_mono, null, null, 5, true)
            } else if (type == PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR.name) {
                return PrinterSpecification(PrinterSpecificationsType.ISO_PRINT_SPEED_COLOUR, R.string.iso_printing_speed_colour, null, null, 6, true)
            } else if (type == PrinterSpecificationsType.PRINTER_RESOLUTION.name) {
                return PrinterSpecification(PrinterSpecificationsType.PRINTER_RESOLUTION, R.string.printing_resolution, null, null, 7, true)
            } else if (type == PrinterSpecificationsType.SCAN.name) {
                // From SCAN through SCAN_TO_CLOUD, every entry uses R.mipmap.ic_spec_blue as its
                // icon, and SCAN and FAX are the only ones among them without a description id.
                return PrinterSpecification(PrinterSpecificationsType.SCAN, R.string.Scan, R.mipmap.ic_spec_blue, null, 8, true)
            } else if (type == PrinterSpecificationsType.FAX.name) {
                return PrinterSpecification(PrinterSpecificationsType.FAX, R.string.Fax, R.mipmap.ic_spec_blue, null, 9, true)
            } else if (type == PrinterSpecificationsType.WIFI.name) {
                // Example: specOfType("WIFI") passes the ten earlier branches and returns type
                // WIFI, name R.string.WiFi, icon R.mipmap.ic_spec_blue, text R.string.wifi_desc,
                // position 10 and active true.
                return PrinterSpecification(PrinterSpecificationsType.WIFI, R.string.WiFi, R.mipmap.ic_spec_blue, R.string.wifi_desc, 10, true)
            } else if (type == PrinterSpecificationsType.LAN.name) {
                return PrinterSpecification(PrinterSpecificationsType.LAN, R.string.LAN, R.mipmap.ic_spec_blue, R.string.lan_desc, 11, true)
            } else if (type == PrinterSpecificationsType.DUPLEX.name) {
                return PrinterSpecification(PrinterSpecificationsType.DUPLEX, R.string.Duplex, R.mipmap.ic_spec_blue, R.string.duplex_desc, 12, true)
            } else if (type == PrinterSpecificationsType.ADF.name) {
                return PrinterSpecification(PrinterSpecificationsType.ADF, R.string.ADF, R.mipmap.ic_spec_blue, R.string.adf_desc, 13, true)
            } else if (type == PrinterSpecificationsType.CD_DVD_PRINT.name) {
                return PrinterSpecification(PrinterSpecificationsType.CD_DVD_PRINT, R.string.cd_dvd_printing, R.mipmap.ic_spec_blue, R.string.cd_dvd_printing_desc, 14, true)
            } else if (type == PrinterSpecificationsType.TOUCHSCREEN.name) {
                return PrinterSpecification(PrinterSpecificationsType.TOUCHSCREEN, R.string.Touchscreen, R.mipmap.ic_spec_blue, R.string.touchscreen_desc, 15, true)
            } else if (type == PrinterSpecificationsType.MEMORY_CARD_SLOT.name) {
                return PrinterSpecification(PrinterSpecificationsType.MEMORY_CARD_SLOT, R.string.memory_card_slot, R.mipmap.ic_spec_blue, R.string.memory_card_slot_desc, 16, true)
            } else if (type == PrinterSpecificationsType.REAR_PAPER_PATH.name) {
                return PrinterSpecification(PrinterSpecificationsType.REAR_PAPER_PATH, R.string.rear_paper_path, R.mipmap.ic_spec_blue, R.string.rear_paper_path_desc, 17, true)
            } else if (type == PrinterSpecificationsType.DUAL_PAPER_TRAYS.name) {
                return PrinterSpecification(PrinterSpecificationsType.DUAL_PAPER_TRAYS, R.string.dual_paper_trays, R.mipmap.ic_spec_blue, R.string.dual_paper_trays_desc, 18, true)
            } else if (type == PrinterSpecificationsType.NFC.name) {
                return PrinterSpecification(PrinterSpecificationsType.NFC, R.string.NFC, R.mipmap.ic_spec_blue, R.string.nfc_desc, 19, true)
            } else if (type == PrinterSpecificationsType.EPSON_I_PRINT.name) {
                return PrinterSpecification(PrinterSpecificationsType.EPSON_I_PRINT, R.string.epson_iprint, R.mipmap.ic_spec_blue, R.string.epson_iprint_desc, 20, true)
            } else if (type == PrinterSpecificationsType.EMAIL_PRINT.name) {
                return PrinterSpecification(PrinterSpecificationsType.EMAIL_PRINT, R.string.email_print, R.mipmap.ic_spec_blue, R.string.email_print_desc, 21, true)
            } else if (type == PrinterSpecificationsType.APPLE_AIR_PRINT.name) {
                return PrinterSpecification(PrinterSpecificationsType.APPLE_AIR_PRINT, R.string.apple_airprint, R.mipmap.ic_spec_blue, R.string.apple_airprint_desc, 22, true)
            } else if (type == PrinterSpecificationsType.SCAN_TO_CLOUD.name) {
                return PrinterSpecification(PrinterSpecificationsType.SCAN_TO_CLOUD, R.string.Scan_to_cloud, R.mipmap.ic_spec_blue, R.string.scan_to_cloud_desc, 23, true)
            } else if (type == PrinterSpecificationsType.DIMENSIONS.name) {
                // DIMENSIONS is the last name checked and gets position 24, with neither an icon
                // nor a description id.
                return PrinterSpecification(PrinterSpecificationsType.DIMENSIONS, R.string.dimensions_wxdxh_in_mm, null, null, 24, true)
            }

            // Kotlin's assert evaluates and throws AssertionError only when JVM assertions are
            // enabled; when they are off, execution continues to the return below.
            assert(false) {
                "Error: Trying to use a PrinterSpecificationType that either isn't implemented or does not exist."
            }
            // Any name that matched no branch ends here and receives type LAN with the
            // R.string.paper_format label, no icon or text, position 0 and isActive true.
            return PrinterSpecification(PrinterSpecificationsType.LAN, R.string.paper_format, null, null, 0, true)
        }
    }
}
