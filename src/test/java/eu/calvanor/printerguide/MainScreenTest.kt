package eu.calvanor.printerguide

import android.support.v7.widget.CardView
import android.widget.TextView
import eu.calvanor.printerguide.UI.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun startShowsNoPrintersView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val card = activity.findViewById<CardView>(R.id.view_center_main)
        assertEquals(activity.getString(R.string.no_printers_selected), (card.getChildAt(0) as TextView).text.toString())
    }
}
