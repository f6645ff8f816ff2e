/*
 * Binds StartChatModel items into rows of title, subtitle, Glide-loaded icon and a "new" badge for
 * a start-forum bottom sheet. Tapping a row dismisses that sheet and hands the model to a
 * ChatFragment. The ChatFragment is looked up once in init from the given FragmentManager's
 * current fragments, so it must already be added when this adapter is built; reading chatFragment
 * with no match found throws.
 */
package com.app.nobrokerhood.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.StartChatModel
import com.bumptech.glide.Glide

class StartChatBottomSheetAdapter(
    private val items: ArrayList<StartChatModel>,
    private val fragmentManager: FragmentManager?,val bottomSheetFragment: StartForumSheet
) : RecyclerView.Adapter<StartChatBottomSheetAdapter.StartChatViewHolder>() {
  lateinit var chatFragment: ChatFragment
init{
    // Keeps the last ChatFragment found among the manager's fragments
    fragmentManager?.fragments!!.forEach {
        if (it is ChatFragment) {
            chatFragment = it
        }
    }

}
    override fun getItemCount(): Int = items.size

    inner class StartChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.itemTitleTextView)
        val subTitleView: TextView = itemView.findViewById(R.id.itemDescriptionTextView)
        val iconView: ImageView = itemView.findViewById(R.id.itemImageView)
        val newView: TextView = itemView.findViewById(R.id.itemNewTextView)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StartChatViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_start_forum_bottom_sheet, parent, false)
        return StartChatViewHolder(view)

    }

    override fun onBindViewHolder(holder: StartChatViewHolder, position: Int) {
        val model = items[position]
        holder.titleView.text = model.title
        holder.subTitleView.text = model.subTitle
        Glide.with(holder.itemView.context).load(model.iconUrl).into(holder.iconView
        )
        // Visibility is set in both branches because recycled holders keep the badge state of
        // their previous row.
        if (model.new) {
            holder.newView.visibility = View.VISIBLE
        } else {
            holder.newView.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // The sheet is dismissed before the model is handed to the chat screen.
            bottomSheetFragment.dismiss()
            chatFragment.handleStartChatModel(model)
        }
    }

}
