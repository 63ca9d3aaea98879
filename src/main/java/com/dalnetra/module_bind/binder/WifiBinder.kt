/*
 * Shows Wi-Fi scan results as RecyclerView rows for a MultiType adapter, each with the SSID and a
 * lock icon when a password is needed. Binding stores the scan result in the row's tag, and the
 * click handler set once per holder reads it back, passing it and its position to the listener.
 */
package com.dalnetra.module_bind.binder

import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.example.module_bind.R
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_bind.wifiNoPassword

class WifiBinder(var listener: OnItemClickListener<ScanResult>) :
    ItemViewBinder<ScanResult, WifiBinder.WifiHolder>() {
    override fun onBindViewHolder(holder: WifiHolder, item: ScanResult) {
        holder.itemView.tag = item
        holder.tvTitle.text = item.SSID
        val wifiNoPassword = wifiNoPassword(item)
        //true 表示 为开放wifi 不需要密码
        if (wifiNoPassword) {
            holder.ivSecrity.visibility = View.GONE
        } else {
            holder.ivSecrity.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WifiHolder {
        return WifiHolder(inflater.inflate(R.layout.module_bind_item_wifi, parent, false))
    }

    inner class WifiHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var ivSecrity: ImageView = itemView.findViewById(R.id.iv_secrity)

        init {
            itemView.setOnClickListener {
                //防止快速点击
                itemView.isClickable = false
                // The cast relies on onBindViewHolder having set the tag.
                listener.onItemClick(adapterPosition, itemView, itemView.tag as ScanResult)
                // Clicks come back after one second, so repeated taps in that window are dropped.
                itemView.postDelayed(Runnable { itemView.setClickable(true) }, 1000L)
            }
        }
    }
}
