/*
 * Binds each LiveClockDetail to a swipeable reminder row in a multitype RecyclerView list.
 * onCreateViewHolder inflates the row, and the holder's init attaches the click and swipe
 * listeners once. onBindViewHolder then fills the texts and cover image and stores the item in
 * view tags. Clicks on the delete icon or the content area report the holder's position, the
 * clicked view and the tagged item to the shared OnItemClickListener.
 */
package com.dalnetra.module_mine.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.lib_image.fresco.util.FrescoHelper
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_mine.R

import java.text.SimpleDateFormat

class LiveClockBinder(
    var listener: OnItemClickListener<LiveClockDetail>,
    var swipeListener: SwipeLayout.SwipeListener
) : ItemViewBinder<LiveClockDetail, LiveClockBinder.LiveClockHolder>() {

    override fun onBindViewHolder(holder: LiveClockHolder, item: LiveClockDetail) {
        // The listeners set once in init read the item from these tags, so a recycled holder
        // always reports the item it was last bound to.
        holder.ivDelete.tag = item
        holder.relContent.tag = item
        // Runs only when advanceRemindTime is non-null: 5 gives the five-minutes-early text, and 0
        // or less gives the start-of-live text.
        item.advanceRemindTime?.apply {
            if (this > 0) {
                holder.tvRemindClockTime.text = "提前${item.advanceRemindTime}分钟提醒"
            } else {
                holder.tvRemindClockTime.text = "直播开始时提醒"
            }
        }
        // The placeholder drawable and a pixel dimension read from qb_px_8 are passed with the
        // cover URL.
        FrescoHelper.loadFrescoImage(
            holder.fivCoverImg,
            item.coverImageUrl,
            R.drawable.icon_live_clock_player_default,
            holder.relContent.context.resources.getDimension(R.dimen.qb_px_8).toInt(),
            false
        )
        holder.tvAnchorInfo.text = "${item.player}·${item.livePlatformDesc}"
        // A new formatter is built on every bind, and startTime is formatted with the device's
        // default time zone.
        @SuppressLint("SimpleDateFormat") val sDateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm开播")
        holder.tvLiveStartTime.text = sDateFormat.format(item.startTime)
        holder.tvDeviceName.text = getCurDevice()?.alias
        // For example, remindFrequencyType 5 and remindTime 3 produce "每5分钟，3次".
        holder.tvClockFrequency.text = "每${item.remindFrequencyType}分钟，${item.remindTime}次"
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LiveClockHolder {
        return LiveClockHolder(inflater.inflate(R.layout.mine_live_remind_clock_item, parent, false))
    }

    /**
     * Declared inner so the listeners can reach the binder's listener and swipeListener fields.
     */
    inner class LiveClockHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var relContent: LinearLayout = itemView.findViewById(R.id.rel_content)
        var tvClockFrequency: TextView = itemView.findViewById(R.id.tv_clock_frequency)
        var tvRemindClockTime: TextView = itemView.findViewById(R.id.tv_remind_clock_time)
        var fivCoverImg: FrescoImageView = itemView.findViewById(R.id.fiv_live_cover)
        var tvAnchorInfo: TextView = itemView.findViewById(R.id.tv_live_anchor_info)
        var tvLiveStartTime: TextView = itemView.findViewById(R.id.tv_live_start_time)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        var tvDeviceName: TextView = itemView.findViewById(R.id.tv_device_name)
        var swipe: SwipeLayout = itemView.findViewById(R.id.swipe)

        init {
            swipe.setShowMode(SwipeLayout.ShowMode.LayDown)
            // Clicks are disabled for a second after each tap to ignore repeated taps
            ivDelete.setOnClickListener { view ->
                view.isClickable = false
                // adapterPosition is read at click time, so it reflects the row's current place in
                // the adapter rather than its place when it was bound.
                listener.onItemClick(adapterPosition, view, view.tag as LiveClockDetail)
                // The row's swipe is closed after the callback so the revealed delete area hides
                // again.
                swipe.close()
                view.postDelayed({ view.isClickable = true }, 1000)
            }
            relContent.setOnClickListener { view ->
                view.isClickable = false
                listener.onItemClick(adapterPosition, view, view.tag as LiveClockDetail)
                view.postDelayed({ view.isClickable = true }, 1000)
            }
            // Each holder registers the single shared swipeListener once, at creation.
            swipe.addSwipeListener(swipeListener)
        }
    }
}
