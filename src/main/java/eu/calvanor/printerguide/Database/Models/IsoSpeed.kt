/*
 * Realm-persisted numeric value paired with a text unit, defaulting to 0.0.
 */
package eu.calvanor.printerguide.Database.Models

import io.realm.RealmObject

open class IsoSpeed: RealmObject() {

    var value: Double = 0.0
    var unit: String = ""
}
