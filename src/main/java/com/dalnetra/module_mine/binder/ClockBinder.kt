/*
 * Binds ClockDetail items into swipeable alarm rows for a MultiType list. onCreateViewHolder
 * inflates the row, and ClockHolder wires its click and swipe listeners once, when it is created.
 * onBindViewHolder fills in the texts and stores the item in view tags. The click handlers read
 * the item back from those tags, so they always report whatever item is bound at that moment. Both
 * clickable areas ignore further taps for one second after each click.
 */
package com.dalnetra.module_mine.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockDetail
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.bean.ClockEnum

class ClockBinder(
    var listener: OnItemClickListener<ClockDetail>,
    var swipeListener: SwipeLayout.SwipeListener
) :
    ItemViewBinder<ClockDetail, ClockBinder.ClockHolder>() {
    override fun onBindViewHolder(holder: ClockHolder, item: ClockDetail) {
        // The listeners are set once in init, so these tags are how a recycled holder reports its
        // current item instead of the one it was first bound to.
        holder.ivDelete.tag = item
        holder.relContent.tag = item

        holder.tvTime.text = item.time
        // With no device_name, the row shows the alias of getCurDevice(); if that returns null,
        // the text is set to null.
        if (item.device_name != null) {
            holder.tvDeviceName.text = item.device_name
        }else{
            holder.tvDeviceName.text = getCurDevice()?.alias
        }
        // Null or empty content, or the literal string "null", is replaced by a fixed default
        // label.
        val content =
            if (item.content.isNullOrEmpty() || "null" == item.content) "闹钟" else item.content

        // repeat_type is matched against the enum's toString() text. A value that matches no
        // branch leaves tvDes showing the text from the row's previous binding.
        if (item.repeat_type == ClockEnum.NONE.toString()) {
            holder.tvDes.text = "${content}，${item.description}"

        } else if (item.repeat_type == ClockEnum.WEEKLY.toString()) {
            var des = item.description

            // repeat_weekdays must be non-null for WEEKLY items, or the !! throws; all seven days
            // replace description with a fixed label.
            if (item.repeat_weekdays!!.size == 7) {
                des = "每天"

            } else if (item.repeat_weekdays!!.size == 5) {
                // five repeat days that all fall before day 6 are shown as workdays
                val filter = item.repeat_weekdays!!.filter { it < 6 }
                // For example, [1,2,3,4,5] leaves five values under 6 and takes the label, while
                // [1,2,3,4,6] leaves four and keeps description.
                if (filter.size == 5) {
                    des = "工作日"
                }
            }

            holder.tvDes.text = "${content}，${des}"

        } else if (item.repeat_type == ClockEnum.WORKDAY.toString() || item.repeat_type == ClockEnum.WEEKDAY.toString()
            || item.repeat_type == ClockEnum.DAILY.toString() || item.repeat_type == ClockEnum.WEEKEND.toString()
            || item.repeat_type == ClockEnum.RESTDAY.toString() || item.repeat_type == ClockEnum.MONTHLY.toString()
            || item.repeat_type == ClockEnum.YEARLY.toString()
        ) {
            holder.tvDes.text = "${content}，${item.description}"
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClockHolder {
        return ClockHolder(
            inflater.inflate(
                R.layout.mine_clock_item,
                parent, false
            )
        )
    }

    inner class ClockHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var relContent: RelativeLayout = itemView.findViewById(R.id.rel_content)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var tvDes: TextView = itemView.findViewById(R.id.tv_des)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        var tvDeviceName: TextView = itemView.findViewById(R.id.tv_device_name)
        var swipe: SwipeLayout = itemView.findViewById(R.id.swipe)

        init {
            swipe.showMode = SwipeLayout.ShowMode.LayDown
            ivDelete.setOnClickListener {
                // Disabling the button and re-enabling it after 1000 ms means a double tap is
                // reported once.
                ivDelete.isClickable = false
                // adapterPosition can be RecyclerView.NO_POSITION while the row is being removed
                // or rebound.
                listener.onItemClick(adapterPosition, ivDelete, ivDelete.tag as ClockDetail)
                // Closing the swipe after the delete tap slides the row back over its delete
                // button.
                swipe.close()

                ivDelete.postDelayed({
                    ivDelete.isClickable = true
                }, 1000)
            }
            relContent.setOnClickListener {
                relContent.isClickable = false
                listener.onItemClick(adapterPosition, relContent, relContent.tag as ClockDetail)
                relContent.postDelayed({
                    relContent.isClickable = true
                }, 1000)

            }
            // Every holder registers the same swipeListener instance passed to the binder.
            swipe.addSwipeListener(swipeListener)

        }
    }
}
