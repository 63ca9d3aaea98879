/*
 * Shows an ItemModel as a music group tile with a name and a cover image, and opens the song list
 * route for that group when the image is tapped. onCreateViewHolder inflates the row and builds a
 * MusicGroupHolder, which finds its views and sets the click listener once. onBindViewHolder then
 * fills the views and stores the item in the row's tag, which the listener reads at tap time, so
 * it acts on whatever item the recycled holder last bound.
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

class MusicGroupItemBinder(private val context: Context) : ItemViewBinder<ItemModel, MusicGroupItemBinder.MusicGroupHolder>() {

    override fun onBindViewHolder(holder: MusicGroupHolder, item: ItemModel) {
        // The tag is the only link between the bound item and the listener set up in init, which
        // casts it back to ItemModel.
        holder.itemView.tag = item
        holder.tvName.text = item.name
        ImageLoader.with(context)
            .source(item.image ?: "")
            .placeholder(R.drawable.music_group_default_image)
            .setCorner(context.resources.getDimension(R.dimen.qb_px_12),
                context.resources.getDimension(R.dimen.qb_px_12), 0f, 0f)
            .target(holder.ivImage)
            .build()
            .show()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicGroupHolder {
        val view = inflater.inflate(R.layout.module_music_item_group_item, parent, false)
        return MusicGroupHolder(view)
    }


    inner class MusicGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)

        init {
            ivImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Turning clicks off at once and back on after 1000 ms drops repeat taps, so a
                    // quick double tap starts the route once.
                    ivImage.isClickable = false
                    val item = itemView.tag as ItemModel
                    val bundle = Bundle()
                    // The group's name and id go to the song route under the keys name and
                    // groupId.
                    bundle.putString("name", item.name)
                    bundle.putString("groupId", item.id)
                    XCRouter.getInstance().startUri(
                        context,
                        RouterJump.getRouteURL("/music/song"),
                        bundle
                    )

                    ivImage.postDelayed({
                        ivImage.isClickable = true
                    }, 1000)
                }
            })

        }
    }
}
