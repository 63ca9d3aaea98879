/*
 * Renders one Item as a row with two text columns for the MultiType adapter. onCreateViewHolder
 * inflates the row layout, and the holder looks up both TextViews once. Each onBindViewHolder call
 * then copies leftTextField and rightTextField into those cached views.
 */
package com.dalnetra.module_chat.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.Item

class CardListBinder : ItemViewBinder<Item, CardListBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, item: Item) {
        holder.tvLeft.text = item.leftTextField
        holder.tvRight.text = item.rightTextField
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {

        // Passing false keeps the inflated row unattached, because RecyclerView attaches holder
        // views itself.
        return ItemHolder(
            inflater.inflate(
                R.layout.module_chat_item_chat_device_list_item,
                parent,
                false
            )
        )
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLeft: TextView = itemView.findViewById(R.id.tv_left)
        var tvRight: TextView = itemView.findViewById(R.id.tv_right)
    }
}
