package eu.calvanor.printerguide.Helpers

import android.os.Build
import android.text.Html
import android.text.Spanned

class GeneralHelper {

    companion object {

        /**
         * Fetches an html code for an API dependent Spanned object.
         */
        fun fromHtml(html: String): Spanned {
            // The flag overload exists from API 24 (N). Older devices fall back to the
            // single-argument form.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }
    }
}
