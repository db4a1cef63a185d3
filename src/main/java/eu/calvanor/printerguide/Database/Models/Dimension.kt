/*
 * Realm-persisted size record with integer width and height, but depth stored as text.
 */
package eu.calvanor.printerguide.Database.Models

import io.realm.RealmObject

open class Dimension: RealmObject() {

    var width: Int = 0
    var height: Int = 0
    var depth: String = ""
    var unit: String = ""
}
