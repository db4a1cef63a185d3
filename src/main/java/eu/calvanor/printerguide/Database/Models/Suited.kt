/*
 * Records which usage environments a printer suits as a Realm object of boolean flags. Gson reads
 * each flag from its snake_case JSON key, and a flag stays false when its key is absent.
 */
package eu.calvanor.printerguide.Database.Models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Suited : RealmObject() {

    @SerializedName("a_home")
    var aHome: Boolean = false
    @SerializedName("a_photo")
    var aPhoto: Boolean = false
    @SerializedName("a_home_office")
    var aHomeOffice: Boolean = false
    @SerializedName("a_office_desktop")
    var aOfficeDesktop: Boolean = false
    @SerializedName("a_office_workgroup")
    var aOfficeWorkgroup: Boolean = false
    @SerializedName("a_office_departmental")
    var aOfficeDepartmental: Boolean = false
}
