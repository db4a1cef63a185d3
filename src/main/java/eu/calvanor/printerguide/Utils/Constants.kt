/*
 * Collects shared compile-time keys, a log tag and a request code, so that each caller storing or
 * reading the same value uses one spelling.
 */
package eu.calvanor.printerguide.Utils

object Constants {

    const val TAG = "PrinterGuide"

    const val PRINTER_SELECTION_REQUEST_CODE = 1

    const val APP_PREFERENCES = "PRINTER_GUIDE_PREFS"
    /**
     * Each key string equals its constant's name, so renaming only the identifier leaves the
     * stored key unchanged.
     */
    const val PRINTER_ADD = "PRINTER_ADD"
    const val PRINTER_ADD_BUTTON = "PRINTER_ADD_BUTTON"
    const val PRINTER_HEADER_BUTTON_TOP_GUIDE = "PRINTER_HEADER_BUTTON_TOP_GUIDE"
    const val PRINTER_HEADER_BUTTON_BOTTOM_GUIDE = "PRINTER_HEADER_BUTTON_BOTTOM_GUIDE"
    const val PRINTER_HEADER_GUIDE_HEADER = "PRINTER_HEADER_GUIDE_HEADER"
    const val PRINTER_HEADER_MIN_GUIDE = "PRINTER_HEADER_MIN_GUIDE"
    const val PRINTER_HEADER_MAX_GUIDE = "PRINTER_HEADER_MAX_GUIDE"
    const val PRINTER_HEADER_NAME_BOTTOM_MARGIN = "PRINTER_HEADER_NAME_BOTTOM_MARGIN"
    const val PRINTER_HEADER_IMAGE_PRINTER_ALPHA = "PRINTER_HEADER_IMAGE_PRINTER_ALPHA"

    const val SAVED_SPEC_LIST = "SAVED_SPEC_LIST"

}
