/*
 * Robolectric tests of the comparison's PDF export. One full run shares the export through the
 * FileProvider and reads the shared content back as text. A second run's page load fails. A third
 * test calls PdfPrint alone with a write that fails. The shadow at the end replaces
 * WebView.loadData. Its load error arrives later through the view's WebViewClient, so the test can
 * first see the export button disabled.
 */
package eu.calvanor.printerguide

import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.util.Base64
import android.print.PdfPrint
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import eu.calvanor.printerguide.shadows.PdfWebViewShadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@RunWith(RobolectricTestRunner::class)
class PdfExportTest {

    @Test
    fun exportSharesTheComparisonAsAPdf() {
        val activity = openComparison("HB100", "HO300", "PS500", "TE200", "TP700").get()
        // The provider is created with the app's authority and grantUriPermissions, so the shared
        // URI can be opened through the content resolver.
        Robolectric.buildContentProvider(FileProvider::class.java)
                .create(ProviderInfo().apply { authority = "eu.calvanor.printerguide.provider"; grantUriPermissions = true })
        activity.findViewById<View>(R.id.btt_export).performClick()
        idleLater()

        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/pdf", share.type)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("eu.calvanor.printerguide.provider", uri.authority)
        val html = activity.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }

        // Splitting on the first page number gives the content before and after it: two parts for
        // a two-page export.
        val pages = html.split("<p>1</p>")
        assertEquals(2, pages.size)
        // Five printers are split as four header images on the first page and one on the second,
        // so a page holds four columns.
        assertEquals(4, Regex("<th><img").findAll(pages[0]).count())
        assertEquals(1, Regex("<th><img").findAll(pages[1]).count())
        assertTrue(pages[1].contains("Tank Pro 700") && pages[1].contains("<p>2</p>"))
        val icon = { id: Int -> Base64.encodeToString(activity.resources.openRawResource(id).readBytes(), Base64.NO_WRAP) }
        // Icons are compared as Base64 text: the fifth printer, alone on page two, shows the tank
        // icon and not the cartridge icon.
        assertTrue(pages[1].contains(icon(R.mipmap.ic_ink_tank)) && !pages[1].contains(icon(R.mipmap.ic_ink)))
        assertTrue(html.contains("<td class=\"spec\">ISO PRINT SPEED MONO (PPM)</td>"))
        // The colour resource reads back as an ARGB string; dropping its leading ff alpha makes it
        // match the CSS colour in the export.
        val green = activity.getString(R.color.emerald).replace("#ff", "#")
        assertTrue(html.contains("<td style=\"color: $green\">20</td>"))
        assertTrue(html.contains("<img class=\"icon\" src=\"data:image/png;base64,iVBOR"))
        // Once the share has started, the export button is enabled again.
        assertTrue(activity.findViewById<View>(R.id.btt_export).isEnabled)
    }

    @Test
    @Config(shadows = [FailingWebViewShadow::class])
    fun loadErrorShowsASnackbarAndBringsTheButtonsBack() {
        val activity = openComparison("HO300").get()
        activity.findViewById<View>(R.id.btt_export).performClick()
        // The button is disabled as soon as it is clicked, and it comes back only after the
        // delayed error has run.
        assertFalse(activity.findViewById<View>(R.id.btt_export).isEnabled)
        idleLater()
        assertTrue(activity.findViewById<View>(R.id.btt_export).isEnabled)
        // After the error, touches reach the window again, and the exporting overlay is gone.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_exporting_pdf).visibility)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.pdf_export_error)))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pdfPrintReportsAFailedWrite() {
        var result = ""
        // Layout finishes at once and the write fails at once, so only PdfPrint's write-failure
        // path runs.
        val failingAdapter = object : PrintDocumentAdapter() {
            override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) =
                    callback.onLayoutFinished(PrintDocumentInfo.Builder("doc").build(), true)
            override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, signal: CancellationSignal?, callback: WriteResultCallback) =
                    callback.onWriteFailed("disk full")
        }
        PdfPrint(PrintAttributes.Builder().build()).print(failingAdapter, RuntimeEnvironment.getApplication().filesDir, "out.pdf",
                object : PdfPrint.CallbackPrint {
                    override fun success(path: String) { result = "success" }
                    override fun onFailure() { result = "failure" }
                })
        // The adapter calls back synchronously, so the result is set before print returns.
        assertEquals("failure", result)
    }

    /**
     * Collects the text of every TextView in the tree, hidden ones included, so a snackbar
     * anywhere under the decor view is found.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** A WebView whose page fails to load, after the export button's progress arc has started (150 ms). */
@Implements(WebView::class)
class FailingWebViewShadow : PdfWebViewShadow() {
    /**
     * The real WebView behind this shadow, passed to onReceivedError as the view whose load
     * failed.
     */
    @RealObject
    private lateinit var webView: WebView

    @Implementation
    override fun loadData(data: String?, mimeType: String?, encoding: String?) {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host not found"
        }
        Handler(Looper.getMainLooper()).postDelayed({ webViewClient.onReceivedError(webView, request("https://example.com/"), error) }, 300)
    }
}
