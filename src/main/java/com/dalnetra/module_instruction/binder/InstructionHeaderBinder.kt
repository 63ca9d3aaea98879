/*
 * Supplies the header row type for the multitype list. onCreateViewHolder inflates the header
 * layout, and binding sets nothing from InstructionHeaderData, so each header looks the same
 * whatever the item holds.
 */
package com.dalnetra.module_instruction.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.example.module_instruction.R
import com.dalnetra.module_instruction.bean.InstructionHeaderData

class InstructionHeaderBinder:ItemViewBinder<InstructionHeaderData, InstructionHeaderBinder.InstructionHeaderHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): InstructionHeaderHolder {
        var view = inflater.inflate(R.layout.module_instruction_item_instruction_header,parent,false)
        return InstructionHeaderHolder(view)
    }

    override fun onBindViewHolder(holder: InstructionHeaderHolder, item: InstructionHeaderData) {

    }

    /**
     * Holds only the inflated view and looks up no children.
     */
    inner class InstructionHeaderHolder(itemview: View) : RecyclerView.ViewHolder(itemview){

    }

}
