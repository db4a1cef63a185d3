/*
 * Keeps one static list of open popups. presentPopup adds to it, onConfigurationChanged resizes
 * every entry, and dismissPopup closes them all together. Each popup takes the size of the
 * android.R.id.content view found under inView and is centred on it.
 */
package eu.calvanor.printerguide.UI.CustomViews

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import eu.calvanor.printerguide.R

/**
 * popup that shows on the screen holding information.
 */
class SpecPopup {
    companion object {
        private var items = mutableListOf<PopupWindow>()

        @SuppressLint("InflateParams")
        fun presentPopup(context: Context, inView: View, title: String, text: String) {
            val inflater = LayoutInflater.from(context)
            val popupLayout = inflater.inflate(R.layout.printer_specification_popup, null)
            popupLayout.findViewById<TextView>(R.id.txt_spec_popup_title).text = title
            popupLayout.findViewById<TextView>(R.id.txt_spec_popup_text).text = text

            // Tapping the icon closes every tracked popup, not just this one.
            popupLayout.findViewById<ImageView>(R.id.iv_close_icon).setOnClickListener { dismissPopup() }
            // inView must contain the android.R.id.content view, because that view's width and
            // height at call time size the popup.
            val contentView = inView.findViewById<View>(android.R.id.content)

            val popupWindow = PopupWindow(popupLayout, contentView.width, contentView.height)
            popupWindow.animationStyle = -1
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0)

            items.add(popupWindow)
        }

        /**
         * True while any popup is tracked.
         */
        fun isShowingPopup() : Boolean {
            return items.size > 0
        }

        fun dismissPopup() {
            for (window in items) {
                window.dismiss()
            }
            // Clearing the list lets isShowingPopup report false again.
            items.clear()
        }

        fun onConfigurationChanged(contentView: View) {
            for (window in items) {
                window.update(contentView.width, contentView.height)
            }
        }
    }
}
