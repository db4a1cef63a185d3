package eu.calvanor.printerguide.Helpers

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import eu.calvanor.printerguide.R

class LayoutHelper {

    companion object {

        /**
         * Returns a drawable based on the corresponding id.
         */
        fun getDrawable(resources: Resources, drawable: Int): Drawable? {
            // With a null theme, theme attributes referenced by the drawable are not resolved.
            return ResourcesCompat.getDrawable(resources, drawable, null)
        }

        /**
         * Returns a drawable based on the corresponding id.
         */
        fun getDrawable(context: Context, drawable: Int): Drawable? {
            return ContextCompat.getDrawable(context, drawable)
        }

        /**
         * Checks if device is currently a tablet.
         */
        fun isTablet(resources: Resources): Boolean {
            // Reads the isTablet boolean resource, so the result follows resource selection for
            // the current configuration.
            return resources.getBoolean(R.bool.isTablet)
        }

        fun getScreenOrientation(resources: Resources): Int {
            return resources.configuration.orientation
        }

        fun isOrientationLandscape(resources: Resources): Boolean {
            return getScreenOrientation(resources) == Configuration.ORIENTATION_LANDSCAPE
        }

        /**
         * Returns pixels based on a dp value.
         */
        fun getPixels(value: Float, resources: Resources): Int {
            // Example: 16 dp at density 2.0 gives 32. toInt truncates any fraction.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
        }

        /**
         * Checks if point is inside a view.
         */
        fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
            val location = IntArray(2)
            // The location is in screen coordinates, so x and y must be raw screen coordinates,
            // not view-local ones.
            view.getLocationOnScreen(location)
            val viewX = location[0]
            val viewY = location[1]

            // point is inside view bounds
            return x > viewX && x < viewX + view.width && y > viewY && y < viewY + view.height
        }

        /**
         * Function that hides the soft keyboard.
         */
        fun hideKeyboard(activity: Activity) {
            val view = activity.currentFocus
            // Does nothing when no view in the activity has focus.
            view?.let {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
