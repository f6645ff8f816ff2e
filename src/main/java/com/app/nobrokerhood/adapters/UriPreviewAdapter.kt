/*
 * Previews attached URIs as thumbnails, each with a delete button, using DocumentAdapter's
 * PreviewViewHolder. PDFs are detected by their content-resolver MIME type; they get a fixed icon
 * and open in a Custom Tab when tapped. Web URIs load through Glide with a placeholder, and any
 * other URI is set on the image view directly. Delete removes the entry from the shared list and
 * redraws everything.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.DocumentAdapter.PreviewViewHolder
import com.app.nobrokerhood.utilities.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class UriPreviewAdapter(
    val context: Context,
    var list:ArrayList<Uri>
): RecyclerView.Adapter<PreviewViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }



    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val uri: Uri? = list[position]
        if (uri != null) {
            val contentResolver = context.getContentResolver()
            val mimeType = contentResolver.getType(uri) // Get MIME type


            // isPdfUri looks for "pdf" in the MIME type, ignoring case; a URI with no known type
            // is not treated as a PDF.
            if (isPdfUri(context, uri)) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.imageView).setImageResource(R.drawable.ic_pdf)
            } else if (uri.toString().startsWith("https") || uri.toString().startsWith("http"))
               // The placeholder is shown while loading and also when the load fails.
               Glide.with(context)
                    .setDefaultRequestOptions(
                        RequestOptions().placeholder(R.drawable.ic_photo_placeholder)
                            .error(R.drawable.ic_photo_placeholder))
                    .load(uri)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.imageView))
                else
                    holder.itemView.findViewById<AppCompatImageView>(R.id.imageView).setImageURI(uri)
        }

        
        // A tap on a PDF opens it in a Custom Tab, and a tap on anything else opens the zoom view
        // from AppUtils.
        holder.itemView.setOnClickListener {
            if(isPdfUri(context, uri!!)) {
                CustomTabsIntent.Builder().build().launchUrl(context, uri)
            }
            else {
                AppUtils.getInstance().showZoomImageUri(context, uri)
            }
        }
        holder.itemView.findViewById<ImageView>(R.id.deleteImageView)
            .setOnClickListener { 
                // Removes by the position captured at bind time, then a full refresh rebinds every
                // row with fresh positions.
                list.removeAt(position)
                notifyDataSetChanged()}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {

        // Inflates with the parent's context, not the adapter's context field.
        return PreviewViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rental_agreement,parent,false))

    }


}
