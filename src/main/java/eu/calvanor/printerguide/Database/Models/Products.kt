/*
 * Realm-persisted collection of printers and favorite strings, tagged with a language and
 * last-update number; Gson maps lastUpdated from last_updated.
 */
package eu.calvanor.printerguide.Database.Models

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.UUID

open class Products(
    @PrimaryKey
    var id: String = UUID.randomUUID().toString(),

    @SerializedName("last_updated")
    var lastUpdated: Int = 0,

    var language: String = "",

    var favorites: RealmList<String> = RealmList(),

    var printers: RealmList<Printer> = RealmList()
): RealmObject()
