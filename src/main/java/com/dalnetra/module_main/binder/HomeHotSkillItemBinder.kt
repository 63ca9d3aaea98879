/*
 * Renders each Category as a row in a multitype RecyclerView list, showing its cover image, name
 * and synopsis. Every bind reports an event with the item's xcm and 1-based position through
 * Tracker.trackEvent. onBindViewHolder stores the Category in the row's view tag. The click
 * listener, installed once per SkillHolder, reads that tag, reports the same event id through
 * Tracker.trackView, and routes to the skill-detail page with the category in a Bundle.
 */
package com.dalnetra.module_main.binder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

import org.json.JSONObject

class HomeHotSkillItemBinder : ItemViewBinder<Category, HomeHotSkillItemBinder.SkillHolder>() {

    override fun onBindViewHolder(holder: SkillHolder, item: Category) {
        // Holders are reused across items, so the listener set in init cannot capture an item; the
        // tag holds whichever Category was bound last.
        holder.itemView.tag = item
        holder.ivTitle.setImageURI(item.coverImg)
        holder.tvTitle.text = item.name
        holder.tvDes.text = item.synopsis

        val map: HashMap<String, String> = HashMap()
        val jsonObject = JSONObject()
        jsonObject.put("xcm", item.xcm.toString())
        // getPosition is 0-based, so the first row is reported as positionIndex 1.
        jsonObject.put("positionIndex", getPosition(holder) + 1)
        map["eventId"] = "C201120018"
        map["ext"] = jsonObject.toString()
        Tracker.trackEvent("1", map)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        return SkillHolder(
            inflater.inflate(
                R.layout.module_main_hot_skill_item_of_item,
                parent,
                false
            )
        )
    }

    inner class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTitle: SimpleDraweeView = itemView.findViewById(R.id.iv_title)
        var ivMore: ImageView = itemView.findViewById(R.id.iv_more)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvDes: TextView = itemView.findViewById(R.id.tv_des)

        init {
            // Ignore repeated clicks for one second
            itemView.setOnClickListener {
                itemView.isClickable = false
                // The cast depends on onBindViewHolder having set the tag before any click can
                // reach the row.
                val category = itemView.tag as Category
                val map: HashMap<String, String> = HashMap()
                val jsonObject = JSONObject()
                jsonObject.put("xcm", category.xcm.toString())
                jsonObject.put("positionIndex", adapterPosition + 1)
                map["eventId"] = "C201120018"
                map["ext"] = jsonObject.toString()
                Tracker.trackView(itemView, map)
                val bundle = Bundle()
                val uri = RouterJump.getRouteURL("/skill_detail")
                // putSerializable requires Category to be Serializable; the route gets the whole
                // object, and typeCoverImg is also passed separately under imageUrl.
                bundle.putSerializable("category", category)
                bundle.putString("imageUrl", category.typeCoverImg)
                XCRouter.getInstance().startUri(itemView.context, uri, bundle)
                // The runnable is posted to the view's message queue, so clickability is restored
                // on the main thread 1000 ms after the tap.
                itemView.postDelayed({
                    itemView.isClickable = true
                }, 1000)
            }
        }
    }

}
