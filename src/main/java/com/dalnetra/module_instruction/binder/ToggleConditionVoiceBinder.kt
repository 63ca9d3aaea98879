/*
 * Binds String items to rows that pair a 1-based position label with an editable text field. Each
 * bind fills the field with the item and registers a TextWatcher on it. After every change, the
 * watcher sends the field's full text and the row's current position to onVoiceTextWriteListener.
 */
package com.dalnetra.module_instruction.binder

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.example.module_instruction.R

class ToggleConditionVoiceBinder (var listener: onVoiceTextWriteListener): ItemViewBinder<String, ToggleConditionVoiceBinder.ConditionVoiceVH>() {
    inner class ConditionVoiceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPositionLabel: TextView = itemView.findViewById(R.id.tv_position_label)
        var etVoiceContent: EditText = itemView.findViewById(R.id.et_voice_content)
    }

    override fun onBindViewHolder(holder: ConditionVoiceVH, item: String) {
        // For the first row getPosition returns 0, so the label reads "1".
        holder.tvPositionLabel.text = String.format("%d", getPosition(holder) + 1)
        holder.etVoiceContent.setText(item)
        holder.etVoiceContent.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // The whole field text is read here rather than the changed range, and getPosition is
            // called when the edit happens, so the callback gets the complete content for the
            // row's current index.
            override fun afterTextChanged(editable: Editable?) {
                if (listener != null) {
                    listener.onVoiceTextWrite(
                        holder.etVoiceContent.text.toString(),
                        getPosition(holder)
                    )
                }
            }

        })
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ConditionVoiceVH {
        val view =
            inflater.inflate(
                R.layout.module_instruction_item_condition_voice_content,
                parent,
                false
            )
        return ConditionVoiceVH(view)
    }

    /**
     * The callback receives the full field text and the zero-based adapter position of the edited
     * row.
     */
    interface onVoiceTextWriteListener {
        fun onVoiceTextWrite(content: String, position: Int)
    }
}
