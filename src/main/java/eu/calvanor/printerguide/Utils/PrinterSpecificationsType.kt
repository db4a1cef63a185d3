/*
 * Lists the kinds of printer specification, each carrying a type string identical to its constant
 * name.
 */
package eu.calvanor.printerguide.Utils

/**
 * Because type equals name, valueOf(type) returns the same constant. Changing one without the
 * other breaks that match.
 */
enum class PrinterSpecificationsType(val type: String) {
    PAPER_FORMAT("PAPER_FORMAT"),
    INK("INK"),
    INK_TECHNOLOGY("INK_TECHNOLOGY"),
    COLOUR("COLOUR"),
    SUITED_FOR("SUITED_FOR"),
    ISO_PRINT_SPEED_MONO("ISO_PRINT_SPEED_MONO"),
    ISO_PRINT_SPEED_COLOUR("ISO_PRINT_SPEED_COLOUR"),
    PRINTER_RESOLUTION("PRINTER_RESOLUTION"),
    SCAN("SCAN"),
    FAX("FAX"),
    WIFI("WIFI"),
    LAN("LAN"),
    DUPLEX("DUPLEX"),
    ADF("ADF"),
    CD_DVD_PRINT("CD_DVD_PRINT"),
    TOUCHSCREEN("TOUCHSCREEN"),
    MEMORY_CARD_SLOT("MEMORY_CARD_SLOT"),
    REAR_PAPER_PATH("REAR_PAPER_PATH"),
    DUAL_PAPER_TRAYS("DUAL_PAPER_TRAYS"),
    NFC("NFC"),
    EPSON_I_PRINT("EPSON_I_PRINT"),
    EMAIL_PRINT("EMAIL_PRINT"),
    APPLE_AIR_PRINT("APPLE_AIR_PRINT"),
    SCAN_TO_CLOUD("SCAN_TO_CLOUD"),
    DIMENSIONS("DIMENSIONS"),
    /**
     * NONE is an ordinary entry with its own type string, not a null value.
     */
    NONE("NONE")
}
