/*
 * Shows a chat record whose card holds a list, as a nested RecyclerView inside the chat row. Each
 * ListHolder builds its own list once, with a divider decoration and a MultiTypeAdapter that draws
 * each Item through CardListBinder. onBindViewHolder then only hands the card's listItems to that
 * adapter and refreshes it.
 */
package com.dalnetra.module_chat.binder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.widget.DividerDecoration
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.Item

class DeviceBinder_List(var listener: OnItemClickListener<ChatBean.RecordsEntity>) :
    ItemViewBinder<ChatBean.RecordsEntity, DeviceBinder_List.ListHolder>() {

    override fun onBindViewHolder(holder: ListHolder, item: ChatBean.RecordsEntity) {
        val cardData = item.card_data
        val items = cardData.listItems
        holder.setData(items)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ListHolder {
        return ListHolder(inflater.inflate(R.layout.module_chat_item_chat_device_list, parent, false))
    }

    inner class ListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recycleView: RecyclerView = itemView.findViewById(R.id.recycleview)
        /**
         * Assigned in init, so it is already set by the time setData runs.
         */
        private var cardAdapter: MultiTypeAdapter? =null
        init {

            val context = recycleView.context
            // LinearLayoutManager(context) lays the nested rows out vertically.
            val linearLayoutManager = LinearLayoutManager(context)
            recycleView.layoutManager = linearLayoutManager
            val color = Color.parseColor("#0affffff")
            // The divider height and the start and end insets are read from dimension resources
            // and converted to whole pixels.
            val dividerHeight = context.resources.getDimension(R.dimen.qb_px_1).toInt()
            val paddingStart: Int = context.resources.getDimension(R.dimen.qb_px_31).toInt()
            val paddingEnd: Int = context.resources.getDimension(R.dimen.qb_px_31).toInt()
            val decoration = DividerDecoration(color, dividerHeight, paddingStart, paddingEnd)
            decoration.setDrawLastItem(false)
            recycleView.addItemDecoration(decoration)
            // Each holder owns a separate adapter, so nested lists in different chat rows never
            // share their items.
            cardAdapter = MultiTypeAdapter().apply {
                register(Item::class.java, CardListBinder())
            }
            recycleView.adapter=cardAdapter
        }

        fun setData(items: List<Item>) {
            // Replaces the whole list and redraws every row, because no diff is computed; an empty
            // list leaves the nested view blank.
            cardAdapter?.items=items
            cardAdapter?.notifyDataSetChanged()
        }
    }
}
