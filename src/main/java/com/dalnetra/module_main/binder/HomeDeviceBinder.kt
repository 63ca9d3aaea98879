/*
 * Binds a device entry on the home list to one row, showing its online state, zone and alias, and
 * handles its three tap targets. showChange and changeSelect are flags shared by the whole binder,
 * not stored per item. Callers set them through showIvChange and select, and each setter then asks
 * the adapter to rebind position 0 so the row picks up the new flags. A tap on the content area
 * opens the device info route with the bound bean. A tap on the change icon calls the owner's
 * listener, and a tap on the add area goes to the bind flow.
 */
package com.dalnetra.module_main.binder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

//添加设备
class HomeDeviceBinder(listener: OnDeviceClickListener) :
    ItemViewBinder<DeviceModel.DeviceBean, HomeDeviceBinder.DeviceHolder>() {

    var listener: OnDeviceClickListener = listener
    var showChange: Boolean = false
    var changeSelect: Boolean = false

    interface OnDeviceClickListener{
        fun onDeviceClick()
    }

    fun showIvChange(show:Boolean){
        this.showChange = show
        // Skipped when the adapter holds no items, since position 0 would not exist then.
        if (adapterItems.isNotEmpty()){
            adapter.notifyItemChanged(0)
        }
    }

    fun select(selected:Boolean){
        this.changeSelect = selected
        if (adapterItems.isNotEmpty()){
            adapter.notifyItemChanged(0)
        }
    }

    override fun onBindViewHolder(holder: DeviceHolder, item: DeviceModel.DeviceBean) {
        holder.conContent.tag = item

        // Any status other than exactly "offline", including null, counts as online.
        val online = "offline" != item.status
        holder.ivOnline.isSelected = online
        holder.tvOnline.isSelected = online
        holder.tvOnline.text = if (online) "在线" else "离线"
        holder.tvLocation.text = item.zone
        holder.tvName.text = item.alias
        if (showChange){
            holder.ivChange.visibility = View.VISIBLE
            // Both tracking events are sent on every bind, so a rebind triggered by showIvChange
            // or select reports them again.
            Tracker.trackEvent("1",mapOf("eventId" to "C201120014"))
        }else{
            holder.ivChange.visibility = View.GONE
        }
        holder.ivChange.isSelected = changeSelect
        Tracker.trackEvent("1",mapOf("eventId" to "C201120015"))
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceHolder {
        return DeviceHolder(inflater.inflate(R.layout.module_main_device_item, parent, false))
    }

    inner class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var conContent: ConstraintLayout = itemView.findViewById(R.id.con_content)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivOnline: ImageView = itemView.findViewById(R.id.iv_online)
        var tvOnline: TextView = itemView.findViewById(R.id.tv_online)
        var tvLocation: TextView = itemView.findViewById(R.id.tv_location)
        var ivChange: ImageView = itemView.findViewById(R.id.iv_change)
        var conAdd: ConstraintLayout = itemView.findViewById(R.id.con_add)

        init {
            conContent.setOnClickListener {
                // Each tap target disables itself and re-enables after 1000 ms, so further taps
                // within that second are ignored.
                conContent.isClickable = false
                val bundle = Bundle()
                // The bean is read from the tag set in onBindViewHolder, so a click always routes
                // the item last bound to this holder.
                bundle.putSerializable("device", conContent.tag as DeviceModel.DeviceBean)
                XCRouter.getInstance().startUri(conContent.context, RouterJump.getRouteURL("/user/device/info"), bundle)
                conContent.postDelayed({conContent.isClickable = true },1000 )
            }
            ivChange.setOnClickListener {
                ivChange.isClickable = false
                Tracker.trackView(ivChange,mapOf("eventId" to "C201120014"))
                listener.onDeviceClick()
                ivChange.postDelayed({ivChange.isClickable = true },1000 )
            }
            conAdd.setOnClickListener {
                conAdd.isClickable = false
                Tracker.trackView(conAdd,mapOf("eventId" to "C201120015"))
                val bundle = Bundle()
                bundle.putBoolean("canBack", true)
                RouterJump.toBind(conAdd.context)
                conAdd.postDelayed({conAdd.isClickable = true },1000 )
            }
        }
    }
}
