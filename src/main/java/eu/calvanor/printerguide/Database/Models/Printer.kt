/*
 * Realm-persisted printer entry that links to an optional Specification object.
 */
package eu.calvanor.printerguide.Database.Models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class Printer: RealmObject() {

    var name: String = ""
    var headline: String = ""
    var url: String = ""
    /**
     * Gson reads this from the JSON key image_url.
     */
    @SerializedName("image_url")
    var imageUrl: String = ""
    var sku: String = ""
    var highlighted: Boolean = false
    /**
     * Null until assigned.
     */
    var specifications: Specification? = null
}
