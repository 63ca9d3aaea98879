/*
 * Binds a chat record to a plain card with a title and a description. The holder finds both
 * TextViews once, and onBindViewHolder fills them from the record's card_data on every bind.
 */
package com.dalnetra.module_chat.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean

class DeviceBinder_Simple(var listener: OnItemClickListener<ChatBean.RecordsEntity>) :
    ItemViewBinder<ChatBean.RecordsEntity, DeviceBinder_Simple.SimpleHolder>() {

    override fun onBindViewHolder(holder: SimpleHolder, item: ChatBean.RecordsEntity) {
        // The title goes through toString() and is shown as that string form. It is not parsed,
        // unlike the standard card.
        holder.tvTitle.text = item.card_data.title.toString()
        holder.tvDes.text = item.card_data.content
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SimpleHolder {
        return SimpleHolder(
            inflater.inflate(
                R.layout.module_chat_item_chat_device_sample,
                parent,
                false
            )
        )
    }

    inner class SimpleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById<TextView>(R.id.tv_title)
        var tvDes: TextView = itemView.findViewById<TextView>(R.id.tv_des)
    }
}
