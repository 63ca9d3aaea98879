/*
 * Binds an ItemModel as a song-group card with a cover, a name and a source line, and opens the
 * song list route for that group when the card is tapped. Each holder hides the order text and
 * shows the image and its shadow once in init, because this binder never fills the order slot;
 * onBindViewHolder only sets content and sizes. The click listener reads the bound item back from
 * the row tag. The context may be null, and then each resource lookup falls back to 0.
 */
package com.dalnetra.module_music.binder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.ImageLoader
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.ItemModel

class MusicSectionBinder(private val context: Context?) :
    ItemViewBinder<ItemModel, MusicSectionBinder.MusicGroupHolder>() {


    override fun onBindViewHolder(holder: MusicGroupHolder, item: ItemModel) {
        holder.itemView.tag = item
        ImageLoader.with(context)
            .source(item.image ?: "")
            .placeholder(R.drawable.music_group_default_image)
            .imageRadiusPx(context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_12) ?: 0)
            .target(holder.ivImage)
            .build()
            .show()

        holder.tvName.text = item.name
        holder.tvArtist.text = item.from
        holder.tvArtist.compoundDrawablePadding = context?.resources?.getDimension(R.dimen.qb_px_6)?.toInt() ?: 0
        // Every bind sets the row height to the qb_px_185 dimension, replacing whatever height the
        // inflated layout gave.
        holder.itemView.layoutParams.height = context?.resources?.getDimension(R.dimen.qb_px_185)?.toInt() ?: 0
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicGroupHolder {
        val view = inflater.inflate(R.layout.module_music_item_song_item, parent, false)
        return MusicGroupHolder(view)
    }

    inner class MusicGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOrder: TextView = itemView.findViewById(R.id.tv_order)
        var ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        var ivImageShadow: ImageView = itemView.findViewById(R.id.iv_image_shadow)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvArtist: TextView = itemView.findViewById(R.id.tv_artist)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // After a tap, clicks pause for 1000 ms, so a double tap opens the song route
                    // once.
                    itemView.isClickable = false
                    val item = itemView.tag as ItemModel
                    val bundle = Bundle()
                    bundle.putString("name", item.name)
                    // As in the group tile binder, the song route gets the name and groupId keys.
                    bundle.putString("groupId", item.id)
                    XCRouter.getInstance().startUri(
                        context,
                        RouterJump.getRouteURL("/music/song"),
                        bundle
                    )

                    itemView.postDelayed({
                        itemView.isClickable = true
                    }, 1000)
                }
            })

            // These visibilities are set once per holder, not in onBindViewHolder, so binding
            // never changes them.
            tvOrder.visibility = View.GONE
            ivImage.visibility = View.VISIBLE
            ivImageShadow.visibility = View.VISIBLE
        }
    }
}
