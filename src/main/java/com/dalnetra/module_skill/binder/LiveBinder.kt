/*
 * Binds LiveDetail items into RecyclerView rows through a MultiType ItemViewBinder, showing cover
 * and player images, a title, the start time with the platform, and a reminder toggle.
 * onCreateViewHolder inflates the row, and the holder attaches its click listeners once.
 * onBindViewHolder then stores the current item in both reminder views' tags, so a recycled row's
 * listeners act on the item bound now. Taps reach the supplied listener only while no reminder is
 * set.
 */
package com.dalnetra.module_skill.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_skill.R
import java.text.SimpleDateFormat

class LiveBinder(val onItemClickListener: OnItemClickListener<LiveDetail>) :
    ItemViewBinder<LiveDetail, LiveBinder.LiveHolder>() {

    /**
     * One formatter is reused for every bind; for example, a start time of 5 March 14:30 renders
     * as "3月05日 14:30".
     */
    @SuppressLint("SimpleDateFormat")
    val format = SimpleDateFormat("M月dd日 HH:mm")

    override fun onBindViewHolder(holder: LiveHolder, item: LiveDetail) {
        // The click listeners cast these tags back to LiveDetail, so the tags must be refreshed on
        // every bind.
        holder.tvAlert.tag = item
        holder.ivAlert.tag = item
        // The section header appears only on the item flagged as first.
        holder.tvLiveTitle.visibility = if (item.isFirst) View.VISIBLE else View.GONE
        holder.tvTitle.text = item.description
        holder.tvDes.text = format.format(item.startTime) + "  " + item.livePlatformDesc
        holder.tvUserTitle.text = item.player
        holder.ivTitle.setImageURI(item.coverImageUrl)
        holder.ivUserTitle.setImageURI(item.playerImageUrl)
        // Both reminder views are selected while isSetClock is 0, meaning no reminder is set yet.
        holder.ivAlert.isSelected = item.isSetClock == 0
        holder.tvAlert.isSelected = item.isSetClock == 0
        holder.tvAlert.text =  if (item.isSetClock == 0) "开播提醒" else "已设提醒"
        // The spacer is hidden only on the last row; with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        holder.vSpace.visibility = if (getPosition(holder) != adapterItems.size - 1) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LiveHolder {
        return LiveHolder(inflater.inflate(R.layout.module_skill_item_live, parent, false))
    }

    /**
     * The holder is inner so its listeners can reach the binder's onItemClickListener.
     */
    inner class LiveHolder : RecyclerView.ViewHolder {
        var tvLiveTitle: TextView
        var ivTitle: FrescoImageView
        var ivUserTitle: FrescoImageView
        var tvTitle: TextView
        var tvUserTitle: TextView
        var tvDes: TextView
        var tvAlert: TextView
        var ivAlert: ImageView
        var vSpace : View

        constructor(itemView: View) : super(itemView) {
            tvLiveTitle = itemView.findViewById(R.id.tv_live_title)
            ivTitle = itemView.findViewById(R.id.iv_title)
            ivUserTitle = itemView.findViewById(R.id.iv_user_title)
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvUserTitle = itemView.findViewById(R.id.tv_user_title)
            tvDes = itemView.findViewById(R.id.tv_des)
            tvAlert = itemView.findViewById(R.id.tv_alert)
            ivAlert = itemView.findViewById(R.id.iv_alert)
            vSpace = itemView.findViewById(R.id.v_space)
            tvAlert.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clicks are blocked for 1000 ms after each tap to absorb double taps, even
                    // when the callback is skipped because a reminder already exists.
                    tvAlert.isClickable = false
                    val liveDetail = tvAlert.tag as LiveDetail
                    //0未设置提醒 1设置提醒
                    if (liveDetail.isSetClock == 0) {
                        onItemClickListener.onItemClick(adapterPosition, tvAlert, liveDetail)
                    }
                    tvAlert.postDelayed(object : Runnable {
                        override fun run() {
                            tvAlert.isClickable = true
                        }
                    }, 1000)
                }
            })

            // The icon follows the same rule as the text, so either view can request the reminder.
            ivAlert.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ivAlert.isClickable = false
                    val liveDetail = ivAlert.tag as LiveDetail
                    //0未设置提醒 1设置提醒
                    if (liveDetail.isSetClock == 0) {
                        onItemClickListener.onItemClick(adapterPosition, ivAlert, liveDetail)
                    }
                    ivAlert.postDelayed(object : Runnable {
                        override fun run() {
                            ivAlert.isClickable = true
                        }
                    }, 1000)
                }
            })
        }
    }
}
