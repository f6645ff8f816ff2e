/*
 * Backs a RecyclerView of selectable call-feedback reasons plus one free-text row. getItemViewType
 * marks a Reason whose text is "EditText" as the text row, and every other item becomes a checkbox
 * row whose taps write straight into that Reason's selected flag. Typed text is kept in the
 * adapter-wide freeTextValue. getSelectedReasons gathers the checked Reasons and adds that text as
 * one more Reason.
 */
package com.garroro.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.garroro.models.Reason

class ReasonAdapter(var list: ArrayList<kotlin.Any>) : RecyclerView.Adapter<ReasonAdapter.ViewHolder>() {
    /**
     * Shared by every text row: binding writes it back into the EditText, and the watcher added in
     * onCreateViewHolder keeps it current.
     */
    var freeTextValue: String = ""
    override fun getItemCount(): Int {
        return list.size
    }

    // A Reason whose text is "EditText" marks the free-text input row
    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        if (item is Reason && item.reason == "EditText")
            return VIEW_TYPE.EDITTEXT.ordinal
        else
            return VIEW_TYPE.CHECKBOX.ordinal
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: kotlin.Any = list[position]
        if (getItemViewType(position) == VIEW_TYPE.CHECKBOX.ordinal) {
            if (item is Reason) {
                holder.view.findViewById<CheckBox>(R.id.checkBoxReason).text = item.reason
                // Detaching first means that setting isChecked from the model does not run the
                // write-back listener.
                holder.view.findViewById<CheckBox>(R.id.checkBoxReason).setOnCheckedChangeListener(null)
                holder.view.findViewById<CheckBox>(R.id.checkBoxReason).isChecked = item.selected
                holder.view.findViewById<CheckBox>(R.id.checkBoxReason).setOnCheckedChangeListener { buttonView, isChecked ->
                    val item: Reason = list[holder.layoutPosition] as Reason
                    item.selected = isChecked
                }
                holder.view.setOnClickListener {
                    val item: Reason = list[holder.layoutPosition] as Reason
                    item.selected = !item.selected
                    // Rebinding redraws the checkbox with the toggled value, and the listener
                    // stays detached while it does.
                    notifyItemChanged(holder.layoutPosition)
                }
            }
        } else {
            holder.view.findViewById<EditText>(R.id.editTextReason).setText(freeTextValue)
        }
    }

    enum class VIEW_TYPE {
        CHECKBOX, EDITTEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == VIEW_TYPE.CHECKBOX.ordinal) {
            val view: View = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.reason_list_item_layout, parent, false)
            return ViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.reason_list_item_text_layout, parent, false)

            // Attached once per created text view; afterTextChanged copies every edit into
            // freeTextValue.
            view.findViewById<EditText>(R.id.editTextReason).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    freeTextValue = s.toString()
                }

            })
            return ViewHolder(view)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)


    fun getSelectedReasons(): ArrayList<Reason> {
        val reasons = ArrayList<Reason>()
        /**
         * Casts every item to Reason, so the list must hold nothing else. The "EditText"
         * placeholder is returned only if its selected flag is true; the fragment creates it
         * false, and its row sets no listener.
         */
        for (item in list) {
            item as Reason
            if (item.selected) {
                reasons.add(item)
            }
        }

        /**
         * Whitespace-only text adds nothing. For example, "  " trims to empty, while "Late" adds
         * Reason("Late", true).
         */
        if(freeTextValue.trim().isNotEmpty()){
            reasons.add(Reason(freeTextValue, true))
        }

        return reasons
    }

    fun isAnythingSelected(): Boolean {
        return getSelectedReasons().size != 0
    }

    fun updateList(list: ArrayList<kotlin.Any>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

}
