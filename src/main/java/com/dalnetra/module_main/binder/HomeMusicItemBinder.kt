/*
 * Binds one card in the horizontal music list that HomeMusicBinder fills: a cover image, a name,
 * and left and right margins chosen by the card's position. Binding stores the item in the view's
 * tag, and the click listener in MusicItemHolder reads it back to build a tracking payload and a
 * route bundle for the song page. Each bind also sends a tracking event with the item's xcm and
 * its one-based position, so a card that rebinds during scrolling reports again.
 */
package com.dalnetra.module_main.binder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.RecommendMusicItem
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

import org.json.JSONObject

class HomeMusicItemBinder(val context: Context) : ItemViewBinder<RecommendMusicItem, HomeMusicItemBinder.MusicItemHolder>() {
    override fun onBindViewHolder(holder: MusicItemHolder, item: RecommendMusicItem) {
        // Every branch writes both margins because holders are reused across positions. Position 0
        // gets the wide leading margin. A one-item list takes only this branch, so its right
        // margin is qb_px_19, not qb_px_31.
        if (getPosition(holder) == 0) { //第一个
            val layoutParams: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_31).toInt()
            layoutParams.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_19).toInt()
            holder.itemView.layoutParams = layoutParams
        } else if (getPosition(holder) == adapterItems.size - 1) { //最后一个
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
        // Set on every bind so that the click listener always reads the item this view currently
        // shows.
        holder.itemView.tag = item
        holder.ivTitle.setImageURI(item.image)
        holder.tvTitle.text = item.name

        val ext = JSONObject()
        ext.put("xcm", item.xcm.toString())
        // One-based, so the card at adapter position 0 is reported as 1.
        ext.put("positionIndex", getPosition(holder) + 1)
        ext.put("isKgVip", 1)
        // This fires on each bind, not once per item, so scrolling back to a card sends the event
        // again.
        Tracker.trackEvent("1",
                mapOf(
                        "eventId" to "C201120019",
                        "ext" to ext.toString()
                ))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicItemHolder {
        val view = inflater.inflate(R.layout.module_main_music_item_of_item, parent, false)
        return MusicItemHolder(view)
    }

    inner class MusicItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTitle: FrescoImageView = itemView.findViewById(R.id.iv_title)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        init {
            // Clicks are blocked for 1000 ms after each click
            itemView.setOnClickListener {
                itemView.isClickable = false
                // Reads the tag written in onBindViewHolder, so it matches the card last bound to
                // this view.
                val item = itemView.tag as RecommendMusicItem

                val ext = JSONObject()
                ext.put("xcm", item.xcm.toString())
                // adapterPosition is read at click time and can differ from the position reported
                // at bind. When the holder has no position it is -1, which gives 0.
                ext.put("positionIndex", adapterPosition + 1)
                ext.put("isKgVip", 1)

                Tracker.trackView(itemView, mapOf(
                        "eventId" to "C201120019",
                        "ext" to ext.toString()
                ))

                // The song route gets the item's name, and the item's id under the key groupId.
                val bundle = Bundle()
                bundle.putString("name", item.name)
                bundle.putString("groupId", item.id)
                // This uses the binder's constructor context, not the clicked view's context.
                XCRouter.getInstance().startUri(this@HomeMusicItemBinder.context, RouterJump.getRouteURL("/music/song"), bundle)
                itemView.postDelayed({ itemView.isClickable = true }, 1000L)
            }
        }
    }
}
