/*
 * Shows a payment page inside HybridWebFragment, under a header with the merchant's name and logo.
 * onCreate reads the extra fields from the intent. It builds the page URL from them with
 * "&initialLoader=false" added, then places the fragment and fills the header. Back presses and
 * the cross icon both open a confirmation dialog, and the activity closes only if the user
 * confirms. hideCrossButton lets other code remove the cross icon from any thread.
 */
package com.app.nobrokerhood.utilities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.app.nobrokerhood.R
import com.app.nobrokerhood.analytics.EventSink
import com.app.nobrokerhood.analytics.TaggedEventSink
import com.app.nobrokerhood.fragments.HybridWebFragment
import com.app.nobrokerhood.models.RazorPayInitiateResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import android.widget.ImageView
import android.widget.TextView

class RazorPayPaymentActivity : AppCompatActivity() {

    /**
     * Null when the intent carries no "extra.extra_fields". In that case the title and logo load
     * get null values.
     */
    private var extraFields: RazorPayInitiateResponse.ExtraFields? = null

    /**
     * Records opening the page in onCreate and confirmed closing in showCancelDialog.
     */
    private val analytics: EventSink? = TaggedEventSink()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_options)
        analytics?.log("RazorPayInitiatePage")
        intent.getSerializableExtra("extra.razorpayorder") as RazorPayInitiateResponse.RazorPayOrder?
        extraFields = intent.getSerializableExtra("extra.extra_fields") as RazorPayInitiateResponse.ExtraFields?
        findViewById<View>(R.id.ic_cross).setOnClickListener {
            onBackPressed()
        }
        // A URL ending in "?id=5" becomes "?id=5&initialLoader=false". The string starts with "&",
        // so it assumes the URL already has a query.
        val initialLoaderString = "&initialLoader=false"
        // Without extra fields, webViewUrl stays "" and the fragment is created with an empty URL.
        if (extraFields != null){
            webViewUrl = extraFields?.getwebViewUrl().plus(initialLoaderString)
        }
        // Created only after webViewUrl is set, because newInstance takes the final URL.
        val fragment = HybridWebFragment.newInstance(webViewUrl)
        replaceFragment(R.id.frame_layout, fragment)
        findViewById<TextView>(R.id.title_text_view).text = extraFields?.getName()
        val options = RequestOptions()
            .placeholder(R.drawable.icon_hood)
        // The placeholder icon shows while the logo loads, or in place of it if the load fails.
        Glide.with(this)
            .setDefaultRequestOptions(options)
            .load(extraFields?.getImageUrl())
            .into(findViewById<ImageView>(R.id.logo))
    }

    /**
     * A failed transaction is only printed, so the activity stays open without content instead of
     * crashing.
     */
    private fun replaceFragment(resId: Int, fragment: Fragment) {
        try {
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.replace(resId, fragment)
            transaction.commit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Public to read, but assigned only in onCreate.
     */
    var webViewUrl = ""
        private set

    /**
     * Every back press goes through the confirmation dialog instead of closing straight away.
     */
    override fun onBackPressed() {
        showCancelDialog(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The OK button calls super.onBackPressed, which skips this class's override, so confirming
     * closes the activity instead of reopening the dialog. The cancel button only dismisses the
     * dialog.
     */
    fun showCancelDialog(activity : Context?){
        try {
            val dialog = AlertDialog.Builder(activity!!).apply {
                setTitle("Cancel Transaction?")
                setMessage("This would cancel your ongoing transaction")
                setPositiveButton("OK") { dialog, _ ->
                    analytics?.log("RazorPayPageClose")
                    super.onBackPressed()
                }
                setNegativeButton("Cancel") { dialog, which ->

                }
            }.create()

            dialog.show()
        }catch (e : Exception){
            Logger.logException(e)
        }

    }

    /**
     * runOnUiThread lets this be called from a background thread. If the layout has no cross view,
     * nothing happens.
     */
    fun hideCrossButton(){
        val ic_cross: View? = findViewById(R.id.ic_cross)
        if (ic_cross != null) {
            try {
                runOnUiThread {
                    ic_cross.visibility = View.GONE
                }
            } catch (ignored: java.lang.Exception) {
                Logger.logException(ignored)
            }
        }
    }

}
