/*
 * Helpers shared by the Robolectric tests. They read and reset the one stored Products record
 * through DatabaseHelper's callback API, register Picasso's provider, run the main looper past the
 * app's delays, open the comparison screen from MainActivity, and build a fixed
 * WebResourceRequest. products() needs getPrinterData to call its callback before it returns;
 * otherwise data is still null and the !! throws.
 */
package eu.calvanor.printerguide

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import com.squareup.picasso.PicassoProvider
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.UI.Activities.MainActivity
import eu.calvanor.printerguide.UI.Activities.PrinterComparisonActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
    // This walks a copy, so it does not matter whether removeFavorite changes favorites in place.
    products().favorites.toList().forEach { DatabaseHelper.removeFavorite(it, Result()) }
    skus.forEach { DatabaseHelper.addFavorite(it, Result()) }
}

/** PicassoProvider is the host's part: Robolectric does not create the manifest's providers. */
fun startPicasso() {
    // The authority is the app's package name followed by Picasso's suffix, as the manifest merge
    // produces it.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "eu.calvanor.printerguide.com.squareup.picasso")
}

/** Runs what the main looper holds, a second later (past SingleClickListener's 600 ms and the app's delays). */
fun idleLater() {
    // The clock is moved forward first so that time-based checks such as SingleClickListener's see
    // a second pass; idleFor then runs the tasks posted within that second.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** Saves the favorites, then opens the comparison from MainActivity's centre card. */
fun openComparison(vararg favorites: String): ActivityController<PrinterComparisonActivity> {
    startPicasso()
    setFavorites(*favorites)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idleLater()
    main.findViewById<View>(R.id.view_center_main).performClick()
    // Uses the intent that the centre card started, so the comparison receives the same extras.
    val controller = Robolectric.buildActivity(PrinterComparisonActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    idleLater()
    return controller
}

/**
 * Only the URL varies; the request always reads as a GET from the main frame by a gesture, with no
 * headers and no redirect.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
