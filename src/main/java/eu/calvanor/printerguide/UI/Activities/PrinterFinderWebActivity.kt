/*
 * Shows a printer-finder web page in a WebView and picks the page from the device's default locale
 * language. Load progress drives a tinted progress bar, every link opens inside the same WebView,
 * and the back view closes the activity.
 */
package eu.calvanor.printerguide.UI.Activities

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import eu.calvanor.printerguide.R
import java.util.Locale

class PrinterFinderWebActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_finder_web)

        // SRC_IN replaces the color of the drawable's opaque pixels with the app color and keeps
        // its shape.
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(
                ContextCompat.getColor(this, R.color.toreaBay), PorterDuff.Mode.SRC_IN)

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is INVISIBLE rather than GONE, so it keeps its layout space. Any
                // lower value, for example when a new page starts loading, shows it again.
                findViewById<ProgressBar>(R.id.progressBar).visibility = if (newProgress == 100) View.INVISIBLE else View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The requested URL loads in this same WebView, and returning true stops the
                // system from also handling the link, for example by handing it to another app.
                view?.loadUrl(request?.url.toString())
                return true
            }
        }

        // Locale.getDefault().language is the bare language code, for example "fr" on a French
        // device.
        loadURL(Locale.getDefault().language)

        findViewById<View>(R.id.view_printer_finder_back).setOnClickListener { finish() }
    }

    private fun loadURL(lang: String) {
        // Only de, it, fr and es have their own page. Any other language, such as "en" or "pt",
        // gets the else page.
        findViewById<WebView>(R.id.webview).loadUrl(
                when (lang) {
                    "de" -> "https://de.vendor.example/printer-finder"
                    "it" -> "https://it.vendor.example/printer-finder"
                    "fr" -> "https://fr.vendor.example/printer-finder"
                    "es" -> "https://es.vendor.example/printer-finder"
                    else -> "https://uk.vendor.example/printer-finder"
                }
        )
    }
}
