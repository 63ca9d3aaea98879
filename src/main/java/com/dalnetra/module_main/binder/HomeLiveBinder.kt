/*
 * Binds LiveDetail items into live-broadcast rows showing the description, a header only on items
 * flagged first, the start time with platform text, the player and images, and a reminder control
 * styled by isSetClock. Each bind reports an exposure event with xcm and 1-based position. Only
 * con_alert takes clicks: it reads the bound LiveDetail from its tag, reports the event through
 * Tracker.trackView, and passes position, view and item to the optional OnItemClickListener, which
 * decides what the tap does.
 */
package com.dalnetra.module_main.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * Suppresses the lint warning about building SimpleDateFormat without an explicit Locale, so
 * formatting uses the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
class HomeLiveBinder(val onItemClickListener: OnItemClickListener<LiveDetail>?) :
    ItemViewBinder<LiveDetail, HomeLiveBinder.LiveHolder>() {

    /**
     * One formatter is shared by every bind of this binder. The month is unpadded and the day is
     * zero-padded, so a start at 14:30 on 5 March renders as 3月05日 14:30.
     */
    val format = SimpleDateFormat("M月dd日 HH:mm")

    override fun onBindViewHolder(holder: LiveHolder, item: LiveDetail) {
        // The tag goes on con_alert rather than itemView because that is the only view whose
        // listener reads it.
        holder.conAlert.tag = item
        holder.tvTitle.text = item.description
        // GONE rather than INVISIBLE, so rows other than the first leave no space for the header.
        holder.tvLiveTitle.visibility = if (item.isFirst) View.VISIBLE else View.GONE
        holder.tvDes.text = format.format(item.startTime) + "  " + item.livePlatformDesc
        holder.tvUserTitle.text = item.player
        holder.ivTitle.setImageURI(item.coverImageUrl)
        holder.ivUserTitle.setImageURI(item.playerImageUrl)
        // The selected state is on only when no reminder is set (isSetClock 0), and the label
        // changes to the already-set text for any other value.
        holder.ivAlert.isSelected = item.isSetClock == 0
        holder.tvAlert.isSelected = item.isSetClock == 0
        holder.tvAlert.text = if (item.isSetClock == 0) "提醒我" else "已设提醒"

        val map: HashMap<String, String> = HashMap()
        val jsonObject = JSONObject()
        jsonObject.put("xcm", item.xcm.toString())
        jsonObject.put("positionIndex", getPosition(holder) + 1)
        map["eventId"] = "C201120021"
        map["ext"] = jsonObject.toString()
        Tracker.trackEvent("1", map)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LiveHolder {
        return LiveHolder(inflater.inflate(R.layout.module_main_live_item, parent, false))
    }

    inner class LiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLiveTitle: TextView = itemView.findViewById(R.id.tv_live_title)
        var ivTitle: FrescoImageView = itemView.findViewById(R.id.iv_title)
        var ivUserTitle: FrescoImageView = itemView.findViewById(R.id.iv_user_title)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvUserTitle: TextView = itemView.findViewById(R.id.tv_user_title)
        var tvDes: TextView = itemView.findViewById(R.id.tv_des)
        var tvAlert: TextView = itemView.findViewById(R.id.tv_alert)
        var ivAlert: ImageView = itemView.findViewById(R.id.iv_alert)
        var conAlert: ConstraintLayout = itemView.findViewById(R.id.con_alert)

        init {
            // Ignore repeated clicks for one second
            conAlert.setOnClickListener {
                conAlert.isClickable = false
                val liveDetail = conAlert.tag as LiveDetail
                val map: HashMap<String, String> = HashMap()
                val jsonObject = JSONObject()
                jsonObject.put("xcm", liveDetail.xcm.toString())
                jsonObject.put("positionIndex", adapterPosition + 1)
                map["eventId"] = "C201120021"
                map["ext"] = jsonObject.toString()
                Tracker.trackView(conAlert, map)
                // With a null listener the tap is still tracked and debounced but does nothing
                // else. adapterPosition is read at click time, not at bind time.
                onItemClickListener?.onItemClick(adapterPosition, conAlert, liveDetail)
                conAlert.postDelayed({
                    conAlert.isClickable = true
                }, 1000)
            }
        }
    }
}
