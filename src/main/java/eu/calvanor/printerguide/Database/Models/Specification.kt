/*
 * Holds a printer's specification as a Realm-persisted object that Gson can also fill from JSON,
 * with @SerializedName mapping snake_case keys onto camelCase properties. Most features are plain
 * boolean flags, while resolution, dimensions, suitability, format and ISO speeds are nested Realm
 * objects.
 */
package eu.calvanor.printerguide.Database.Models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Declared open because Realm must subclass model classes, and Kotlin classes are final by
 * default.
 */
open class Specification : RealmObject() {

    var ink: String = ""
    @SerializedName("ink_tank")
    var inkTank: Boolean = false
    var colours = 0

    /**
     * Links to other objects are nullable, so null means no linked record is stored.
     */
    var resolution: Resolution? = null
    var dimension: Dimension? = null

    var print: Boolean = false
    var scan: Boolean = false
    var copy: Boolean = false
    var fax: Boolean = false

    var suited: Suited? = null
    var format: Format? = null

    var usb: Boolean = false
    var wifi: Boolean = false
    var lan: Boolean = false
    var duplex: Boolean = false
    var adf: Boolean = false
    @SerializedName("memory_card")
    var memoryCard: Boolean = false
    @SerializedName("cd_dvd")
    var cdDvd: Boolean = false
    var touchscreen: Boolean = false
    @SerializedName("paper_tray")
    var paperTray: Int = 0
    @SerializedName("rear_paper_path")
    var rearPaperPath: Boolean = false
    @SerializedName("iso_mono_speed")
    var isoMonoSpeed: IsoSpeed? = null
    @SerializedName("iso_colour_speed")
    var isoColourSpeed: IsoSpeed? = null
    var nfc: Boolean = false
    var iprint: Boolean = false
    @SerializedName("email_print")
    var emailPrint: Boolean = false
    @SerializedName("apple_airprint")
    var appleAirprint: Boolean = false
    var scantocloud: Boolean = false
}
