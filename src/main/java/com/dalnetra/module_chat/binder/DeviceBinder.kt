/*
 * Binds a chat record to a single-text card for the MultiType adapter. onCreateViewHolder inflates
 * the card layout, and the holder looks up its AlignTextView once. Each later onBindViewHolder
 * call only has to copy the record's text into that cached view.
 */
package com.dalnetra.module_chat.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.widget.AlignTextView
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean

class DeviceBinder(var listener: OnItemClickListener<ChatBean.RecordsEntity>) :
    ItemViewBinder<ChatBean.RecordsEntity, DeviceBinder.DeviceHolder>() {

    override fun onBindViewHolder(holder: DeviceHolder, item: ChatBean.RecordsEntity) {
        // A recycled holder is overwritten on every bind, so no text from the record it showed
        // earlier remains.
        holder.tvTitle.text = item.text
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceHolder {
        return DeviceHolder(
            inflater.inflate(
                R.layout.module_chat_item_chat_device,
                parent,
                false
            )
        )
    }

    inner class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: AlignTextView = itemView.findViewById<AlignTextView>(R.id.tv_title)
    }
}
