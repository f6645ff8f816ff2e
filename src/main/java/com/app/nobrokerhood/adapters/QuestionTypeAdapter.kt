/*
 * Supplies the rows of a spinner that lists question types, each row showing an icon and a title.
 * getView builds every row from scratch. The icon comes from a remote URL through Glide, or
 * otherwise from a fixed mapping of the type string to a bundled drawable.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.QuestionType
import com.bumptech.glide.Glide

class QuestionTypeAdapter(
    private val context: Context,
    private val questionArray: ArrayList<QuestionType>
) : BaseAdapter() {


    override fun getCount(): Int = questionArray.size

    override fun getItem(position: Int): Any {
        return questionArray.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * convertView is ignored, so every call inflates a new row view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_spinner_question_type, parent, false)
        val item = questionArray[position]
        
        // Remote icons are loaded with Glide, others use a bundled drawable
        if (!item.iconUrl.isBlank() && item.iconUrl.startsWith("http")) {
            Glide.with(view.findViewById<ImageView>(R.id.iv_spinner_item))
                .load(item.iconUrl)
                .into(view.findViewById<ImageView>(R.id.iv_spinner_item))
        } else {
            view.findViewById<ImageView>(R.id.iv_spinner_item).setImageResource(resolveTypeIcon(item.iconUrl))
        }

        view.findViewById<TextView>(R.id.tv_spinner_item).text = item.title

        return view
    }

    /**
     * When iconUrl is not a URL it holds a type key: "single_choice" maps to the radio icon, while
     * "multiple_choice" and any other value, e.g. "text", map to the checkbox.
     */
    private fun resolveTypeIcon(type: String): Int {
        return when (type) {
            "single_choice" -> R.drawable.ic_radio
            "multiple_choice" -> R.drawable.ic_checkbox
            else -> R.drawable.ic_checkbox // Default fallback
        }
    }
}
