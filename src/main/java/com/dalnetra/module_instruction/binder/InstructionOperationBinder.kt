/*
 * Shows each InstructionOperation as a swipeable, numbered row in a MultiType list, with a content
 * line taken from its text or first reply. The row body and the delete icon both send clicks to
 * the shared listener. Each click hands over the item stored in the view's tag during binding,
 * then blocks further clicks on that view for one second. A delete click also closes the swipe.
 * The swipe-enabled flag and swipe listener are applied once, when each holder is created.
 */
package com.dalnetra.module_instruction.binder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.example.module_instruction.R
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_instruction.bean.InstructionOperation

/**
 * 指令操作类型
 * */
class InstructionOperationBinder(
    var listener: OnItemClickListener<InstructionOperation>,
    var swipeListener: SwipeLayout.SwipeListener,
    var swipeEnable:Boolean = false
) : ItemViewBinder<InstructionOperation, InstructionOperationBinder.InstructionOperationHolder>() {

    override fun onBindViewHolder(
        holder: InstructionOperationHolder,
        item: InstructionOperation
    ) {
        // The click handlers are created once per holder in init, so they read the item from these
        // tags. Rebinding a recycled holder overwrites the tags, and later clicks then report the
        // new item.
        holder.relContent.tag = item
        holder.ivDelete.tag = item
        val position = getPosition(holder)
        // getPosition is zero-based, so position 2 with name "Open" displays "3. Open".
        holder.tvOperationType.text = "${String.format("%d", position+1)}. ${item.name}"

        // Non-empty text takes priority; otherwise only the first reply entry is shown, and the
        // field is left empty when reply is null or empty.
        holder.tvOperationContent.text = ""
        if (!TextUtils.isEmpty(item.text)){
            holder.tvOperationContent.text = item.text
        }else if (item.reply != null){
            val reply = item.reply
            if (reply != null && reply.size>0){
                // With reply ["a", "b"] only "a" is shown; the %s format turns the element into
                // text through its toString.
                holder.tvOperationContent.text = String.format("%s",reply[0])
            }
        }


    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): InstructionOperationHolder {

        val view =
            inflater.inflate(
                R.layout.module_instruction_item_instruction_operation_normal,
                parent,
                false
            )
        return InstructionOperationHolder(view)
    }

    /**
     * Declared inner so init can reach the binder's listener, swipeListener and swipeEnable.
     */
    inner class InstructionOperationHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var relContent: RelativeLayout = itemView.findViewById(R.id.rel_content)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        var swipe: SwipeLayout = itemView.findViewById(R.id.swipe)
        var tvOperationType: TextView = itemView.findViewById(R.id.tv_instruction_operation_type)
        var tvOperationContent: TextView = itemView.findViewById(R.id.tv_instruction_operation_content)

        init {
            swipe.showMode = SwipeLayout.ShowMode.LayDown
            ivDelete.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Clicks are disabled before the listener runs and come back through
                    // postDelayed on this view's own message queue.
                    ivDelete.isClickable = false
                    listener.onItemClick(
                        adapterPosition,
                        ivDelete,
                        ivDelete.tag as InstructionOperation
                    )
                    // The swipe is closed only after the listener has handled the delete, so the
                    // row collapses after the callback returns.
                    swipe.close()
                    // 防重复点击间隔
                    val CLICK_INTERVAL: Long = 1000
                    ivDelete.postDelayed({
                        ivDelete.isClickable = true
                    }, CLICK_INTERVAL)
                }
            })
            relContent.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    relContent.isClickable = false
                    listener.onItemClick(
                        adapterPosition,
                        relContent,
                        relContent.tag as InstructionOperation
                    )
                    // 防重复点击间隔
                    val CLICK_INTERVAL: Long = 1000
                    relContent.postDelayed({
                        relContent.isClickable = true
                    }, CLICK_INTERVAL)
                }
            })
            // This is read only when the holder is built, so changing swipeEnable later affects
            // new holders and leaves recycled ones as they were.
            swipe.setSwipeEnabled(swipeEnable)
            swipe.addSwipeListener(swipeListener)
        }
    }
}
