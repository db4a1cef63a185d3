package eu.calvanor.printerguide

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Records what DatabaseHelper hands its callback. */
class Result : DataCallback {
    var data: Products? = null
    var error: String? = null
    override fun onCompletion(data: Products) { this.data = data }
    override fun onError(error: String?) { this.error = error }
}

/** The stored record. Tests in one JVM share DatabaseHelper's one Realm, so each starts by setting its favorites. */
fun products(): Products = Result().also { DatabaseHelper.getPrinterData(it) }.data!!

fun setFavorites(vararg skus: String) {
    products().favorites.toList().forEach { DatabaseHelper.removeFavorite(it, Result()) }
    skus.forEach { DatabaseHelper.addFavorite(it, Result()) }
}

/** PicassoProvider is the host's part: Robolectric does not create the manifest's providers. */
fun startPicasso() {
    Robolectric.setupContentProvider(PicassoProvider::class.java, "eu.calvanor.printerguide.com.squareup.picasso")
}

/** Runs what the main looper holds, a second later (past SingleClickListener's 600 ms and the app's delays). */
fun idleLater() {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
