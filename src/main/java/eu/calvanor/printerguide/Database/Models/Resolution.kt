/*
 * Realm-persisted resolution with integer width and height plus a text unit.
 */
package eu.calvanor.printerguide.Database.Models

import io.realm.RealmObject

open class Resolution: RealmObject() {

    var width: Int = 0
    var height: Int = 0
    var unit: String = ""
}
