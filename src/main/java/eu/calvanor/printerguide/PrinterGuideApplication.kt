/*
 * Realm.init runs before DatabaseHelper.initializeData because Realm cannot be used before it.
 * Both run in onCreate, ahead of every activity. The callback ignores both outcomes, so a failed
 * load is silent here.
 */
package eu.calvanor.printerguide

import android.app.Application
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import io.realm.Realm

/**
 * Opens the database and stores the product feed before any screen reads it.
 */
class PrinterGuideApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        DatabaseHelper.initializeData(this, object : DataCallback {
            override fun onCompletion(data: Products) {}
            override fun onError(error: String?) {}
        })
    }
}
