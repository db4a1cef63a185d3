/*
 * Keeps one Products record per device language in the default Realm in step with a bundled JSON
 * asset, and edits that record's list of favorite SKUs. initializeData parses the asset chosen for
 * the language, compares its lastUpdated with the stored record and inserts or refreshes it in a
 * transaction. The other public methods read the stored record and change favorites in
 * transactions. Results and failures go to a DataCallback, not return values. All methods share
 * the lazily reopened Realm and a language code fixed when the object first loads.
 */
package eu.calvanor.printerguide.Database

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import io.realm.Realm
import io.realm.RealmList
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

object DatabaseHelper {
    @SuppressLint("StaticFieldLeak")
    private var realm: Realm = Realm.getDefaultInstance()
        // After onDestroy the process may go on, so a closed instance is opened again on next use.
        get() { if (field.isClosed) field = Realm.getDefaultInstance(); return field }
    /**
     * Read once when the object loads, so a locale change later in the same process is not seen;
     * e.g. "de" becomes "DE", which is both the query key and the asset selector.
     */
    private val language = Locale.getDefault().language.toUpperCase()

    fun onDestroy() {
        realm.close()
    }

    fun initializeData(context: Context, callback: DataCallback) {
        val productsGson = Gson().fromJson(getJsonData(context), Products::class.java)
        productsGson.language = language
        val products: Products? = getProductsForLanguage()
        // When the stored lastUpdated equals the asset's, nothing is written and the stored
        // record, favorites included, is passed on as is.
        if (products == null || productsGson.lastUpdated != products.lastUpdated) {
            realm.executeTransaction {
                if (products != null && productsGson.lastUpdated != products.lastUpdated) {
                    products.printers.clear()
                    products.printers.addAll(productsGson.printers)
                    products.lastUpdated = productsGson.lastUpdated
                    // The favorites are copied before clearing because the filter below refills
                    // that same list.
                    var favoritesCopy = RealmList<String>()
                    favoritesCopy.addAll(products.favorites)
                    products.favorites.clear()

                    // Keep only favorites whose printer is still in the updated list
                    favoritesCopy.forEach { skuId ->
                        if (products.printers.any { it.sku == skuId }) {
                            products.favorites.add(skuId)
                        }
                    }

                    realm.insertOrUpdate(products)
                } else {
                    // No stored record exists for this language, so the parsed asset is inserted
                    // as a new one with whatever favorites the JSON holds.
                    realm.insert(productsGson)
                }

                // The callback runs inside the transaction block, before it commits.
                callback.onCompletion(products ?: productsGson)
            }
        } else {
            callback.onCompletion(products)
        }
    }

    fun getPrinterData(callback: DataCallback) {
        // The !! throws if initializeData has not yet stored a record for the current language.
        val products = getProductsForLanguage()!!
        callback.onCompletion(products)
    }

    fun addFavorite(sku: String, callback: DataCallback) {
        val products = getProductsForLanguage()
        // An empty printers list is reported the same way as a missing record.
        if (products != null && products.printers.isNotEmpty()) {
            if (products.printers.find { it.sku == sku } == null) {
                callback.onError("There is no Printer for the given sku!")
                return
            }
            // Rejecting repeats means addFavorite never adds the same SKU twice.
            if (products.favorites.find { it == sku } != null) {
                callback.onError("The favorite was already saved!")
                return
            }

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm?) {
                    products.favorites.add(sku)
                    DatabaseHelper.realm.insertOrUpdate(products)
                    callback.onCompletion(products)
                }
            })
        } else {
            callback.onError("Database is empty!")
        }
    }

    fun removeFavorite(sku: String, callback: DataCallback) {
        val products = getProductsForLanguage()
        if (products != null && products.printers.isNotEmpty()) {
            if (products.printers.find { it.sku == sku } == null) {
                callback.onError("There is no Printer for the given sku!")
                return
            }

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm?) {
                    // Only the printers list is checked, so removing a SKU that is not a favorite
                    // changes nothing yet still reports completion.
                    products.favorites.remove(sku)
                    DatabaseHelper.realm.insertOrUpdate(products)
                    callback.onCompletion(products)
                }
            })
        } else {
            callback.onError("Database is empty!")
        }
    }

    fun switchFavorites(sku: String, otherSku: String, callback: DataCallback) {
        val products = getProductsForLanguage()
        if (products != null && products.printers.isNotEmpty()) {
            if (products.printers.find { it.sku == sku } == null
                || products.printers.find { it.sku == otherSku } == null) {
                callback.onError("There is no Printers for the given ids!")
                return
            }
            // Both must already be favorites so that indexOf below never returns -1.
            if (!products.favorites.contains(sku) || !products.favorites.contains(otherSku)) {
                callback.onError("The printers are not both favorites!")
                return
            }

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm?) {
                    // Each takes the other's place. Example: favorites [A, B, C] with sku B and
                    // otherSku C gives [A, C, B].
                    val mainIndex = products.favorites.indexOf(sku)
                    val otherIndex = products.favorites.indexOf(otherSku)
                    products.favorites[mainIndex] = otherSku
                    products.favorites[otherIndex] = sku
                    DatabaseHelper.realm.insertOrUpdate(products)
                    callback.onCompletion(products)
                }
            })
        } else {
            callback.onError("Database is empty!")
        }
    }

    private fun getProductsForLanguage(): Products? {
        // This yields null when no record exists for the language, and at most one record per
        // language is expected, since initializeData inserts only when this returns null.
        return realm.where(Products::class.java).equalTo("language", language).findFirst()
    }

    private fun getJsonData(context: Context): String {
        // The whole asset is read into one string; the reader is closed by use.
        return context.assets.open(getFileNameForCountry()).bufferedReader().use { it.readText() }
    }

    private fun getFileNameForCountry(): String {
        // Any other language falls back to the GB feed, e.g. "NL" loads json_product_feed_GB.json,
        // while the stored record is still keyed "NL".
        var country = if (language == "DE" || language == "ES" ||
                language == "FR" || language == "IT")
            language else "GB"
        return "json_product_feed_" + country + ".json"
    }
}
