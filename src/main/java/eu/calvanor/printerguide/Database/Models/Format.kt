/*
 * Realm-persisted pair of boolean flags, a4 and a3, both false by default.
 */
package eu.calvanor.printerguide.Database.Models

import io.realm.RealmObject

open class Format: RealmObject() {

    var a4: Boolean = false
    var a3: Boolean = false
}
