/*
 * Shows a list of poll options as editable text fields and keeps the caller's list in step with
 * what the user types and deletes. Each bind attaches a text watcher tied to that row's position,
 * and it writes every keystroke into the matching item, so getOptionItems returns current text
 * with no extra read from the views. Each item keeps its watcher so a later bind can detach it
 * before new text is set. Tapping the right-hand delete icon removes the item, redraws the list
 * and passes the removed position to the listener.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.PollOptionsItem

/**
 * map is the caller's list itself: typing, position numbering and deletion all change it in place.
 */
class PollOptionsAdapter(
    private val context: Context,
    val map: ArrayList<PollOptionsItem>,
    val onActionListener: OptionActionListener,
) : RecyclerView.Adapter<PollOptionsAdapter.PollOptionViewHolder>() {


    inner class PollOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int = map.size

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        // Keeps this holder out of the recycle pool, so its EditText, with its watcher and touch
        // listener, is not handed to another position.
        holder.setIsRecyclable(false)
        val item = map[position]
        // The delete icon is set on every bind and cleared below for items that can't be deleted;
        // the touch handler treats its presence as the sign that deletion is allowed.
        holder.itemView.findViewById<EditText>(R.id.edt_option).setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            R.drawable.ic_delete_black_24dp, 0
        )
        // The old watcher must come off before setText, or it would fire and write this text into
        // the item at the position it was created for.
        if (item.editTextChangeListener != null){
            holder.itemView.findViewById<EditText>(R.id.edt_option).removeTextChangedListener(item.editTextChangeListener)
        }
        holder.itemView.findViewById<EditText>(R.id.edt_option).setText(map[position].optionType)

        // The new watcher writes every text change into map[position].
        item.editTextChangeListener = OptionTextWatcher(position)
        holder.itemView.findViewById<EditText>(R.id.edt_option).addTextChangedListener(item.editTextChangeListener)

        // Hide the delete icon when the option can't be deleted
        item?.let { data ->
            if (!data.isDelete)
                holder.itemView.findViewById<EditText>(R.id.edt_option).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // Dim options that can't be edited
            if (!data.isEditable) {
                holder.itemView.setAlpha(0.5f)
            }

            holder.itemView.findViewById<EditText>(R.id.edt_option).isEnabled = data.isEditable

            // Set the option text
            holder.itemView.findViewById<EditText>(R.id.edt_option).setText(data.optionType)

            // count records the row index as text, e.g. the third row gets "2".
            item.count = position.toString()

        }

        // Set touch listener for the delete icon
        holder.itemView.findViewById<EditText>(R.id.edt_option).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables[2] is the right-hand drawable; it is null when the item can't
                // be deleted.
                if (holder.itemView.findViewById<EditText>(R.id.edt_option).compoundDrawables[2] != null) {
                    val rightDrawable =
                        holder.itemView.findViewById<EditText>(R.id.edt_option).compoundDrawables[2]
                    // The tap counts as a delete when it lands within the icon's width of the
                    // field's right edge, e.g. right 600 with a 48-wide icon accepts rawX from 552
                    // up.
                    if (event.rawX >= (holder.itemView.findViewById<EditText>(R.id.edt_option).right - rightDrawable.bounds.width())) {
                        // A tap on the delete icon removes the option
                        map.removeAt(position)
                        notifyDataSetChanged()
                        if (onActionListener != null) {
                            onActionListener.onOptionDeleted(position, true)
                        }
                        // Consuming the event stops the EditText from also handling the tap; other
                        // touches fall through to false so focus and cursor work as usual.
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_option, parent, false)
        return PollOptionViewHolder(view)
    }

    /**
     * Returns the same list instance, with all typed text already written in.
     */
    fun getOptionItems(): ArrayList<PollOptionsItem> = map

    /**
     * One watcher per bound row; only onTextChanged does work.
     */
    inner class OptionTextWatcher(private val position: Int): TextWatcher{

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            map[position].optionType = charSequence.toString()
        }

        override fun afterTextChanged(editable: Editable) {}

    }

    interface OptionActionListener {
        fun onOptionDeleted(position: Int, isOptionDelete: Boolean)
    }

}
