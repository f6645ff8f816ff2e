/*
 * Pages through a fixed list of offers, inflating one view per page that shows the HTML-formatted
 * title and up to two optional icons loaded with Glide, and reporting taps through
 * onOfferClickListener. The inflated view itself serves as the page key, which is why
 * isViewFromObject compares the two and destroyItem casts the key back to a View.
 */
package com.app.nobrokerhood.adapters3

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.Offer
import com.bumptech.glide.Glide

class OffersPagerAdapter(
    private val offers: List<Offer>
) : PagerAdapter() {

    /**
     * Read at tap time, so a listener set after pages are created still receives clicks.
     */
    var onOfferClickListener: ((Offer) -> Unit)? = null

    override fun getCount(): Int = offers.size


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val offer = offers[position]
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.item_offer_viewpager, container, false)

        container.addView(view)

        bindOffer(view, offer)

        view.setOnClickListener {
            onOfferClickListener?.invoke(offer)
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean =
        view == `object`

    private fun bindOffer(view: View, offer: Offer) {
        val tvMsg: TextView = view.findViewById(R.id.tvMsg)
        val leftImg: ImageView = view.findViewById(R.id.imgLeft)
        val rightImg: ImageView = view.findViewById(R.id.imgRight)

        // FROM_HTML_MODE_LEGACY turns markup in the title into styled text instead of showing the
        // tags.
        tvMsg.text = HtmlCompat.fromHtml(
            offer.title,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // LEFT IMAGE
        if (!TextUtils.isEmpty(offer.leftIconUrl)) {
            leftImg.visibility = View.VISIBLE
            Glide.with(leftImg)
                .load(offer.leftIconUrl)
                .into(leftImg)
        } else {
            // GONE rather than INVISIBLE, so a missing icon takes no space; TextUtils.isEmpty also
            // treats null as empty.
            leftImg.visibility = View.GONE
        }

        // RIGHT IMAGE
        if (!TextUtils.isEmpty(offer.rightIconUrl)) {
            rightImg.visibility = View.VISIBLE
            Glide.with(rightImg)
                .load(offer.rightIconUrl)
                .into(rightImg)
        } else {
            rightImg.visibility = View.GONE
        }
    }
}
