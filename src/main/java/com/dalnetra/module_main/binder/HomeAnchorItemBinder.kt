/*
 * Binds one anchor card in the horizontal list: it sets margins by position, shows name, avatar
 * and follow state, and sends a Tracker event on each bind. The follow button carries the bound
 * AnchorBean in its tag. Its click handler reads the bean back, sends a view event, and passes
 * position, view and bean to the OnAnchorItemClickListener given to the constructor.
 */
package com.dalnetra.module_main.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.widget.AvatarView
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker
import org.json.JSONObject

class HomeAnchorItemBinder(val onItemClickListener: OnAnchorItemClickListener?): ItemViewBinder<AnchorBean, HomeAnchorItemBinder.AnchorHolder>() {
    override fun onBindViewHolder(holder: AnchorHolder, item: AnchorBean) {
        // The first card gets qb_px_31 on the left and qb_px_19 on the right, the last gets 0 and
        // qb_px_31, and the others get 0 and qb_px_19, so both outer edges get the wider inset; a
        // single-card list takes only the first branch.
        if (getPosition(holder) == 0) {
            val layoutParams: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_31).toInt()
            layoutParams.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_19).toInt()
            holder.itemView.layoutParams = layoutParams
        } else if (getPosition(holder) == adapterItems.size - 1) {
            val layoutParams: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_0).toInt()
            layoutParams.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_31).toInt()
            holder.itemView.layoutParams = layoutParams
        } else {
            val layoutParams: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_0).toInt()
            layoutParams.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_19).toInt()
            holder.itemView.layoutParams = layoutParams
        }
        // Stored for the click listener, which otherwise can't reach the item; rebinding a
        // recycled holder replaces it.
        holder.tvFocus.tag = item
        holder.tvTitle.text = item.name
        holder.tvFocus.isSelected = item.focusFlag
        holder.tvFocus.text = if(item.focusFlag) "已关注" else "关注"
        // No start icon once followed, otherwise the add icon.
        holder.tvFocus.setCompoundDrawablesRelativeWithIntrinsicBounds(if(item.focusFlag) 0 else R.drawable.icon_add_white, 0, 0, 0)
        holder.ivTitle.setImage(item.coverImg)

        val ext = JSONObject()
        ext.put("xcm","${item.xcm}")
        // Reported 1-based, so the first card sends positionIndex 1.
        ext.put("positionIndex", getPosition(holder) + 1)
        Tracker.trackEvent("1", mapOf("eventId" to "C201120020", "ext" to ext.toString()))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AnchorHolder {
        val root = inflater.inflate(R.layout.module_main_anchor_item_of_item, parent, false)
        return AnchorHolder(root)
    }

    inner class AnchorHolder(view: View): RecyclerView.ViewHolder(view){
        var ivTitle: AvatarView = view.findViewById(R.id.iv_title)
        var tvTitle: TextView = view.findViewById(R.id.tv_title)
        var tvFocus: TextView = view.findViewById(R.id.tv_focus)

        init {
            tvFocus.setOnClickListener {
                tvFocus.isClickable  = false
                // Taken from the tag so the click acts on the bean this recycled holder currently
                // shows.
                val bean = tvFocus.tag as AnchorBean

                val ext = JSONObject()
                ext.put("xcm","${bean.xcm}")
                ext.put("positionIndex", adapterPosition + 1)
                Tracker.trackView(tvFocus, mapOf("eventId" to "C201120020", "ext" to ext.toString()))

                onItemClickListener?.onItemClick(adapterPosition, tvFocus, bean)
                // Re-enabled after 1000 ms, which stops repeated taps from firing twice.
                tvFocus.postDelayed({tvFocus.isClickable = true}, 1000)
            }
        }
    }

    /**
     * Receives the 0-based adapter position, the tapped follow view and its bean.
     */
    interface OnAnchorItemClickListener{
        fun onItemClick(position: Int, view: View, item: AnchorBean)
    }
}
