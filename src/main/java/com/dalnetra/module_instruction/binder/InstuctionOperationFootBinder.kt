/*
 * Renders the footer row, whose item is a String, with one clickable area. The area's label is
 * fixed when the holder is created, from instructionNumberLimit. A click passes the
 * adapterPosition, the view and the string bound into the tag to the listener. The area then
 * ignores clicks for 1000 ms.
 */
package com.dalnetra.module_instruction.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.example.module_instruction.R
import com.dalnetra.module_base.listener.OnItemClickListener

/**
 * 指令操作列表底部的添加/编辑操作项
 */
class InstuctionOperationFootBinder(var listener: OnItemClickListener<String>, var instructionNumberLimit:Boolean = false) : ItemViewBinder<String, InstuctionOperationFootBinder.InstructionOperationFooterHolder>(){
    override fun onBindViewHolder(
        holder: InstructionOperationFooterHolder,
        item: String
    ) {
        // The tag holds the string from the latest bind, because the click handler built in init
        // cannot capture the item directly.
        holder.relContent.tag = item
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): InstructionOperationFooterHolder {

        val view =
            inflater.inflate(
                R.layout.module_instruction_item_instruction_operation_footer,
                parent,
                false
            )
        return InstructionOperationFooterHolder(view)
    }

    inner class InstructionOperationFooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var relContent: RelativeLayout = itemView.findViewById(R.id.rel_content)
        var tvAdd: TextView = itemView.findViewById(R.id.tv_add)
        init {
            // True gives the add label and false the edit label. The value is read once per
            // holder, so later changes to instructionNumberLimit only reach holders created
            // afterwards.
            tvAdd.text= if (instructionNumberLimit) "添加操作" else "编辑操作"
            relContent.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Clicks are disabled before the callback so that a quick second tap cannot
                    // fire it again. The postDelayed below turns them back on.
                    relContent.isClickable = false
                    listener.onItemClick(
                        adapterPosition,
                        relContent,
                        relContent.tag as String
                    )
                    // 防重复点击间隔
                    val CLICK_INTERVAL: Long = 1000
                    relContent.postDelayed({
                        relContent.isClickable = true
                    }, CLICK_INTERVAL)
                }
            })
        }
        }
    }
