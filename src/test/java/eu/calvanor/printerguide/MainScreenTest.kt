/*
 * Robolectric tests of the stored product feed and of the main screen. They read and change the
 * record through DatabaseHelper and the products() and setFavorites helpers. They drive
 * MainActivity and the printer finder web screen through views and started intents. Each
 * DatabaseHelper call reports into a Result, which is read right after the call returns. So these
 * checks rely on the callbacks having run before the call returned.
 */
package eu.calvanor.printerguide

import android.content.Intent
import android.support.v7.widget.CardView
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Printer
import eu.calvanor.printerguide.UI.Activities.MainActivity
import eu.calvanor.printerguide.UI.Activities.PrinterComparisonActivity
import eu.calvanor.printerguide.UI.Activities.PrinterFinderWebActivity
import eu.calvanor.printerguide.UI.Activities.PrinterSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun startStoresTheFeedForTheLanguage() {
        // The Application's onCreate has already stored the feed before the test body runs. The
        // English default locale picks the EN feed.
        val products = products()
        assertEquals("EN", products.language)
        assertEquals(20261201, products.lastUpdated)
        // The printers keep the order they have in the feed.
        assertEquals(listOf("HB100", "HO300", "PS500", "TE200", "TP700", "OW900"), products.printers.map { it.sku })
    }

    @Test
    fun laterStartKeepsTheRecordOrUpdatesItsPrinters() {
        // A favorite is stored first so the test can see whether a later initializeData keeps it.
        setFavorites("HO300")
        // The database closed, the process goes on: the next use opens it again.
        DatabaseHelper.onDestroy()
        val stored = products()
        val app = RuntimeEnvironment.getApplication() as PrinterGuideApplication
        // With an unchanged lastUpdated, initializeData hands back the very same stored object,
        // favorites intact.
        assertSame(stored, Result().also { DatabaseHelper.initializeData(app, it) }.data)
        assertEquals(listOf("HO300"), stored.favorites)

        // A feed with another last_updated replaces the printers and drops favorites no longer in it.
        stored.lastUpdated = 1
        stored.printers.add(Printer().apply { sku = "OLD1" })
        // OLD1 is put first among the favorites, so dropping it must leave HO300 as the only entry
        // again.
        stored.favorites.add(0, "OLD1")
        assertSame(stored, Result().also { DatabaseHelper.initializeData(app, it) }.data)
        assertEquals(20261201, products().lastUpdated)
        assertEquals(listOf("HO300"), products().favorites)
        // Six printers remain: the feed's list, with OLD1 gone.
        assertEquals(6, products().printers.size)
        assertTrue(products().printers.none { it.sku == "OLD1" })
    }

    @Test
    fun favoritesRefuseWhatTheyCannotSave() {
        setFavorites("HB100", "HO300", "PS500")
        // Every refusal comes back as an error string through the callback, and the stored
        // favorites stay as they were.
        val unknown = Result().also { DatabaseHelper.addFavorite("NONE", it) }
        assertEquals("There is no Printer for the given sku!", unknown.error)
        val repeat = Result().also { DatabaseHelper.addFavorite("HO300", it) }
        assertEquals("The favorite was already saved!", repeat.error)
        assertEquals("There is no Printer for the given sku!", Result().also { DatabaseHelper.removeFavorite("NONE", it) }.error)

        val printers = products().printers.toList()
        // The printers are cleared only for this one call and restored before any assertion, so
        // only the empty-database path is exercised.
        products().printers.clear()
        val empty = Result().also { DatabaseHelper.addFavorite("TE200", it) }
        products().printers.addAll(printers)
        assertEquals("Database is empty!", empty.error)
        assertEquals(listOf("HB100", "HO300", "PS500"), products().favorites)

        // switchFavorites swaps two positions wherever they are. HO300 at index 1 and PS500 at
        // index 2 trade places. Then HO300, now at 2, trades with HB100 at 0.
        DatabaseHelper.switchFavorites("HO300", "PS500", Result())
        assertEquals(listOf("HB100", "PS500", "HO300"), products().favorites)
        DatabaseHelper.switchFavorites("HO300", "HB100", Result())
        assertEquals(listOf("HO300", "PS500", "HB100"), products().favorites)
        // TE200 is not a favorite, so the swap is refused and the order is kept.
        assertEquals("The printers are not both favorites!", Result().also { DatabaseHelper.switchFavorites("TE200", "HB100", it) }.error)
    }

    @Test
    fun centreCardPicksAPrinterThenOpensTheComparison() {
        setFavorites()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val card = main.findViewById<CardView>(R.id.view_center_main)
        // With no favorites, the centre card's first child shows the no-printers text.
        assertEquals(main.getString(R.string.no_printers_selected), (card.getChildAt(0) as TextView).text.toString())

        idleLater()
        // The empty card starts the selection for result with request code 1. A returned SKU is
        // saved, and the comparison opens straight away.
        card.performClick()
        val selection = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, selection.requestCode)
        assertEquals(PrinterSelectionActivity::class.java.name, selection.intent.component!!.className)
        shadowOf(main).receiveResult(selection.intent, 1, Intent().putExtra("PRINTER_ADD", "HO300"))
        assertEquals(listOf("HO300"), products().favorites)
        assertEquals(PrinterComparisonActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main).clearNextStartedActivities()

        // Pausing and resuming refreshes the card, which now shows a count of one.
        controller.pause().resume()
        assertEquals("1", card.findViewById<TextView>(R.id.txt_number_of_fav_printers).text.toString())
        idleLater()
        card.performClick()
        card.performClick()
        // Two quick clicks start the comparison only once, so the queue holds one started activity
        // and then null.
        assertEquals(PrinterComparisonActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun bottomMenuOpensThePrinterFinder() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.constraint_bottom_menu).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The intent the bottom menu started is the one the finder is built from.
        val finder = Robolectric.buildActivity(PrinterFinderWebActivity::class.java, intent).setup().get()
        val webView = finder.findViewById<WebView>(R.id.webview)
        assertEquals("https://uk.vendor.example/printer-finder", shadowOf(webView).lastLoadedUrl)

        val progressBar = finder.findViewById<ProgressBar>(R.id.progressBar)
        // Progress below 100 keeps the bar visible with that value. At 100 the bar becomes
        // INVISIBLE, which keeps its space in the layout.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progressBar.visibility)
        assertEquals(40, progressBar.progress)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.INVISIBLE, progressBar.visibility)

        val link = "https://uk.vendor.example/printer-finder/a3"
        // A followed link stays inside the WebView: shouldOverrideUrlLoading returns true, and the
        // link is loaded into the same view.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(link)))
        assertEquals(link, shadowOf(webView).lastLoadedUrl)

        finder.findViewById<View>(R.id.view_printer_finder_back).performClick()
        assertTrue(finder.isFinishing)
    }

    @Test
    fun printerFinderFollowsTheLanguage() {
        val default = Locale.getDefault()
        try {
            for (language in listOf("de", "it", "fr", "es")) {
                Locale.setDefault(Locale(language))
                val finder = Robolectric.buildActivity(PrinterFinderWebActivity::class.java).setup().get()
                // The language code of the default locale becomes part of the host of the loaded
                // address.
                assertEquals("https://$language.vendor.example/printer-finder",
                        shadowOf(finder.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            }
        } finally {
            // Restored in finally so a failing assertion does not leave later tests in another
            // language.
            Locale.setDefault(default)
        }
    }
}
