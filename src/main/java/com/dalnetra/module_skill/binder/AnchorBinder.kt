/*
 * Binds AnchorBean items into MultiType list rows that show the anchor's name, avatar and a follow
 * button. onBindViewHolder stores the item in the button's tag. The holder's click handler reads
 * the item back and hands the adapter position, view and item to the injected listener, which
 * decides what following means. The button's look is driven entirely by focusFlag, so changing the
 * follow state needs the item rebound.
 */
package com.dalnetra.module_skill.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.widget.AvatarView
import com.dalnetra.module_skill.R

/**多布局适配 主播列表 *
 */
class AnchorBinder(var listener: OnItemClickListener<AnchorBean>):
    ItemViewBinder<AnchorBean,AnchorBinder.AnchorHolder>() {
    inner class AnchorHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tvTitle : TextView = itemView.findViewById(R.id.tv_title)
        var tvFocus : TextView = itemView.findViewById(R.id.tv_focus)
        var ivTitle : AvatarView = itemView.findViewById(R.id.iv_title)
        init {
            // 点击后暂时禁用按钮，防止重复点击
            tvFocus.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    tvFocus.isClickable = false
                    // The cast depends on onBindViewHolder having set the tag to this row's
                    // AnchorBean. Reading the item from the tag gives the current item even after
                    // the holder is recycled.
                    listener.onItemClick(adapterPosition,view,view.tag as AnchorBean)
                    // Any taps in the next 1000 ms land on a non-clickable view and are dropped.
                    tvFocus.postDelayed({tvFocus.isClickable = true}, 1000L)
                }
            })
        }
    }

    override fun onBindViewHolder(holder: AnchorHolder, item: AnchorBean) {
        // Holders are recycled between positions. The else branch must reset the margin, or a
        // holder first used at position 0 would keep its extra top gap elsewhere.
        if(getPosition(holder) == 0){
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_40).toInt()
            holder.itemView.layoutParams = params
        }else{
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            holder.itemView.layoutParams = params
        }
        holder.tvFocus.tag = item
        holder.tvTitle.text = item.name
        holder.tvFocus.isSelected = item.focusFlag
        holder.tvFocus.text = if(item.focusFlag){"已关注"}else{"关注"}
        // A drawable id of 0 clears the start icon, so followed anchors show no plus icon.
        holder.tvFocus.setCompoundDrawablesRelativeWithIntrinsicBounds(if(item.focusFlag){0}
                                                                        else{R.drawable.icon_add_white},0,0,0)
        holder.ivTitle.setImage(item.coverImg)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): AnchorHolder {
        // attachToRoot is false so RecyclerView attaches the view itself. Passing parent still
        // gives the row the layout params that the MarginLayoutParams cast in onBindViewHolder
        // depends on.
        val bindView: View = inflater.inflate(R.layout.module_skill_item_anchor, parent, false)
        return AnchorHolder(bindView)
    }

}
