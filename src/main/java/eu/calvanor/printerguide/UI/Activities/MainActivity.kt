/*
 * Drives the home screen: a center card that reflects how many favourite printers are stored, and
 * a bottom menu that opens the web printer finder. Each time the screen resumes, the favourites
 * count is reloaded through DatabaseHelper and the card is rebuilt from it. Tapping the card
 * routes on that same count, sending the user to printer selection when it is zero and to the
 * comparison screen otherwise. A selection result is saved as a favourite and then leads straight
 * to comparison.
 */
package eu.calvanor.printerguide.UI.Activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.TextView

import eu.calvanor.printerguide.Database.DatabaseHelper
import eu.calvanor.printerguide.Database.Models.Products
import eu.calvanor.printerguide.Helpers.DataCallback
import eu.calvanor.printerguide.Helpers.SingleClickListener
import eu.calvanor.printerguide.R
import eu.calvanor.printerguide.Utils.Constants

class MainActivity : AppCompatActivity() {

    /**
     * Cached favourites count, which stays 0 until the first database callback arrives, so a tap
     * before then goes to printer selection.
     */
    private var favoritePrinters = 0
    /**
     * Held so the anonymous listeners and callbacks below can build intents without qualifying
     * this@MainActivity.
     */
    private var context : Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<ConstraintLayout>(R.id.constraint_bottom_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@MainActivity, PrinterFinderWebActivity::class.java))
            }
        })

        findViewById<CardView>(R.id.view_center_main).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if(favoritePrinters == 0) {
                    // Selection is started for a result so onActivityResult can store the printer
                    // the user picks.
                    startActivityForResult(Intent(context, PrinterSelectionActivity::class.java), Constants.PRINTER_SELECTION_REQUEST_CODE)
                } else {
                    startActivity(Intent(context, PrinterComparisonActivity::class.java))
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        DatabaseHelper.getPrinterData(object : DataCallback {
            // On error the count and the card keep whatever state they already had.
            override fun onError(error: String?) {}
            override fun onCompletion(data: Products) {
                favoritePrinters = data.favorites.size
                updateCenterView()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The chosen printer arrives as the PRINTER_ADD extra and is saved as a favourite before the
        // comparison screen opens.
        if (requestCode == Constants.PRINTER_SELECTION_REQUEST_CODE) {
            data?.let { data ->
                DatabaseHelper.addFavorite(data.getStringExtra(Constants.PRINTER_ADD), object : DataCallback {
                    override fun onError(error: String?) {}

                    override fun onCompletion(data: Products) {
                        // The count is updated before comparison opens, while the card itself is
                        // redrawn by the next onResume.
                        favoritePrinters = data.favorites.size
                        startActivity(Intent(context,PrinterComparisonActivity::class.java))
                    }
                })
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun updateCenterView(){
        // Clearing first keeps repeated resumes from stacking inflated views inside the card.
        findViewById<CardView>(R.id.view_center_main).removeAllViews()

        if (favoritePrinters == 0) {
            findViewById<CardView>(R.id.view_center_main).addView(layoutInflater.inflate(R.layout.no_printers_selected_view, null))
        } else {
            // The count is shown as text, so three favourites display "3".
            val view = layoutInflater.inflate(R.layout.printers_selected_view, null)
            view.findViewById<TextView>(R.id.txt_number_of_fav_printers).let {
                it.text = favoritePrinters.toString()
            }
            findViewById<CardView>(R.id.view_center_main).addView(view)
        }
    }
}
