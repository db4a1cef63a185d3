/*
 * Launches the app once under Robolectric by hand. The picasso provider is registered first. Then
 * MainActivity is built through setup(), which runs create, start and resume, so the Application's
 * onCreate has stored the feed before the screen is drawn. The decor view is then drawn into a
 * bitmap, saved as a PNG and walked for its visible texts. Last, the stored record is read back
 * through DatabaseHelper's callback.
 */
package eu.calvanor.printerguide.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.UI.Activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see the README), not a test: runs the app under Robolectric as Android starts
 * it, the Application from the manifest and then MainActivity, writes the screen to
 * target/screens/main.png and prints the texts on it and the stored feed. The device's qualifiers,
 * such as its language, come from -Dstart.qualifiers (robolectric.properties in this package).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The provider is set up under the app's authority before the activity is built, so
        // picasso can be used while the screen loads.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "eu.calvanor.printerguide.com.squareup.picasso")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The decor view has its measured size only after setup(); a zero width or height would
        // make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/main.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
        printTexts(root)
        // Only a completed read prints a line; onError is empty, so a missing record simply leaves
        // the feed line out.
        DatabaseHelper.getPrinterData(object : DataCallback {
            override fun onCompletion(data: Products) {
                println("Stored feed: ${data.language}, ${data.printers.size} printers, favorites ${data.favorites}")
            }

            override fun onError(error: String?) {}
        })
    }

    private fun printTexts(view: View) {
        // A hidden view hides its whole subtree, so the walk returns without visiting its
        // children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
