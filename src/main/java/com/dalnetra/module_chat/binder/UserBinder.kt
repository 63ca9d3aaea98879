/*
 * Shows a user's chat record as a list row, with its text as the title and a feedback button that
 * is disabled once feedback exists. Each bind stores the record in the button's tag, and the click
 * handler created with the holder reads that tag to give the listener the row position, button and
 * record.
 */
package com.dalnetra.module_chat.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.widget.AlignTextView
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean

class UserBinder(var listener: OnItemClickListener<ChatBean.RecordsEntity>) :
    ItemViewBinder<ChatBean.RecordsEntity, UserBinder.UserHolder>() {

    override fun onBindViewHolder(holder: UserHolder, item: ChatBean.RecordsEntity) {
        // Holders are reused, so the tag must be reset on every bind or a tap would report an
        // earlier row's record.
        holder.tvFeedback.tag = item
        holder.tvTitle.text = item.text
        holder.tvFeedback.text = if (item.isFeedback) "听错了" else "听错了？"
        // A disabled view takes no clicks, so the listener only fires for records whose isFeedback
        // is false.
        holder.tvFeedback.isEnabled = !item.isFeedback
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserHolder {
        return UserHolder(inflater.inflate(R.layout.module_chat_item_chat_user, parent, false))
    }

    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: AlignTextView = itemView.findViewById(R.id.tv_title)
        var tvFeedback: TextView = itemView.findViewById(R.id.tv_feedback)

        init {
            tvFeedback.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Blocks repeat taps; the postDelayed call below makes the button clickable
                    // again after 1000 ms.
                    tvFeedback.isClickable = false  // 设置按钮不可点击
                    listener.onItemClick(
                        this@UserHolder.adapterPosition,
                        tvFeedback,
                        tvFeedback.tag as ChatBean.RecordsEntity
                    )
                    tvFeedback.postDelayed(Runnable {
                        // 在执行点击事件后，恢复按钮状态
                        tvFeedback.isClickable = true
                    }, 1000)
                }

            })
        }
    }
}
