/*
 * Binds a MusicVipBean to a single image row: a non-VIP item loads its banner into the image view
 * and sends an exposure event, and a click sends a click event and opens the item's redirect_url
 * through RouterJump.toWebIFly. The bound item reaches the click listener through the image view's
 * tag, so a row has to be bound before it can be clicked.
 */
package com.dalnetra.module_main.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.lib_image.fresco.util.FrescoHelper
import com.dalnetra.module_base.model.MusicVipBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

class HomeNoMusicBinder : CacheBaseBinder<MusicVipBean, HomeNoMusicBinder.NoMusicHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoMusicHolder {
        return NoMusicHolder(inflater.inflate(R.layout.module_main_no_music_item, parent, false))
    }

    override fun onBindViewHolder(holder: NoMusicHolder, item: MusicVipBean) {
        // Stored on the view so the listener, created once in the holder's init, reads whichever
        // item this holder was bound to last.
        holder.ivNoMusic.tag = item
        // Only non-VIP items get an image and an exposure event. A VIP item leaves the image as
        // the holder's last bind left it.
        if (!item.vip) {
            FrescoHelper.loadFrescoImage(
                holder.ivNoMusic,
                item.musicBannerImgUrl,
                R.drawable.icon_no_music,
                holder.ivNoMusic.context.resources.getDimension(R.dimen.qb_px_19).toInt(),
                false
            )
            // Sent on every bind of a non-VIP item, so a row that scrolls off and back into view
            // sends it again.
            Tracker.trackEvent("1", mapOf(
                Pair("eventId", "C201120016")
            ))
        }
    }

    inner class NoMusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivNoMusic: FrescoImageView = itemView.findViewById(R.id.iv_no_music)

        init {
            // Clicks are blocked for a second after each click
            ivNoMusic.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Uses the holder's image view, not the view argument; they are the same view
                    // here because the listener is set only on it.
                    val clickView = ivNoMusic
                    clickView.isClickable = false
                    Tracker.trackView(clickView, mapOf(
                        Pair("eventId", "C201120016")
                    ))
                    val musicVipBean = clickView.tag as MusicVipBean
                    RouterJump.toWebIFly(clickView.context, musicVipBean.redirect_url)
                    // The runnable is posted to the clicked view itself and turns clicks back on
                    // after 1000 ms.
                    clickView.postDelayed({
                        clickView.isClickable = true
                    }, 1000)
                }

            })
        }

    }

}
