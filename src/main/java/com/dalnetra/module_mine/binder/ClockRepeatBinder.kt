/*
 * Binds ClockRepeat options into rows that show a name and a tick. onBindViewHolder stores the
 * item on itemView's tag and sets the tick's selected state. The click listener, set once per
 * holder, passes that tagged item to listener. Taps are then ignored for one second.
 */
package com.dalnetra.module_mine.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockRepeat
import com.dalnetra.module_mine.R

class ClockRepeatBinder(
    var listener: OnItemClickListener<ClockRepeat>
    ) : ItemViewBinder<ClockRepeat, ClockRepeatBinder.ClockHolder>() {
    override fun onBindViewHolder(holder: ClockHolder, item: ClockRepeat) {

        // Because the listener is attached once in init, the tag is what lets a recycled row
        // report its current item.
        holder.itemView.tag = item

        holder.tvName.text = item.name

        // The tick only mirrors item.select, so it changes only when the item is bound again.
        holder.ivTick.isSelected = item.select
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClockHolder {
        return ClockHolder(
            inflater.inflate(
                R.layout.mine_clock_repeat_item,
                parent, false
            )
        )
    }

    inner class ClockHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivTick: ImageView = itemView.findViewById(R.id.iv_tick)

        init {

            itemView.setOnClickListener {
                // Blocking clicks for 1000 ms stops a quick double tap from reporting the same row
                // twice.
                itemView.isClickable = false
                listener.onItemClick(adapterPosition, itemView, itemView.tag as ClockRepeat)

                itemView.postDelayed({
                    itemView.isClickable = true
                }, 1000)
            }
        }
    }
}
