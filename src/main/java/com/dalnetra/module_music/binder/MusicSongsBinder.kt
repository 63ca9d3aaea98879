/*
 * Binds Music items into song rows of a multitype RecyclerView list, showing a track number, name
 * and artist, and swapping a static play icon for an animated Fresco image on the selected song.
 * onCreateViewHolder inflates the row, and the holder wires its click handler once.
 * onBindViewHolder stores the bound Music in the row's tag, so that handler reads whichever item
 * the recycled row currently shows and passes it, with groupId, to the listener.
 */
package com.dalnetra.module_music.binder

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.module_base.model.Music
import com.dalnetra.module_music.R

class MusicSongsBinder(
    private val context: Context?,
    val groupId: String?,
    val listener: MusicSongsListener?
) : ItemViewBinder<Music, MusicSongsBinder.MusicSongHolder>() {

    /**
     * Reassigned on every bind of a selected row, so it holds only the latest controller; each row
     * keeps its own controller through ivPlaying.controller.
     */
    private lateinit var controller: DraweeController

    override fun onBindViewHolder(holder: MusicSongHolder, item: Music) {
        val itemView = holder.itemView
        // The click handler reads this tag, so it must be set on every bind or a recycled row
        // would report its previous item.
        itemView.tag = item
        item.position = getPosition(holder)
        if (item.isSelected) {
            val uri = Uri.parse("asset://" + context?.packageName + "/music_songs_playing.webp")
            // 这里主要是控制动画停止
            val listener = object : BaseControllerListener<Any>() {
                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: Any?,
                    anim: Animatable?
                ) {
                    // Auto-play is off, so the animation runs only when this callback starts it
                    // after loading; a selected but paused song shows a still frame.
                    if (item.isPlaying) {
                        anim?.start()
                    } else {
                        anim?.stop()
                    }
                }
            }
            controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(false)
                .setControllerListener(listener)
                .build()
            holder.ivPlaying.controller = controller

            holder.ivPlaying.visibility = View.VISIBLE
            holder.ivPlay.visibility = View.GONE
        } else {

            holder.ivPlaying.visibility = View.GONE
            holder.ivPlay.visibility = View.VISIBLE
        }
        // The displayed number is one-based: the row at position 0 shows "1".
        holder.tvOrder.text = (getPosition(holder) + 1).toString()
        holder.tvName.text = item.name
        // Setting isSelected puts the text views into the selected drawable state, so state-based
        // styling follows the current song.
        holder.tvName.isSelected = item.isSelected
        holder.tvArtist.text = item.artist
        holder.tvArtist.isSelected = item.isSelected
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicSongHolder {
        val view = inflater.inflate(R.layout.module_music_item_song_item, parent, false)
        return MusicSongHolder(view)
    }

    inner class MusicSongHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvOrder: TextView = itemView.findViewById(R.id.tv_order)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvArtist: TextView = itemView.findViewById(R.id.tv_artist)
        var ivPlay: ImageView = itemView.findViewById(R.id.iv_play)
        var ivPlaying: FrescoImageView = itemView.findViewById(R.id.iv_playing)

        init {
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    // Turning clickability off and restoring it 1000 ms later ignores repeated
                    // taps within that second.
                    itemView.isClickable = false
                    // The item is read from the tag, not captured, because init runs once per
                    // holder while the bound item changes.
                    val music = itemView.tag as Music
                    listener?.onItemClick(groupId, music)
                    itemView.postDelayed({itemView.isClickable = true},1000)
                }
            })
        }
    }

    /**
     * Receives the groupId given to the binder's constructor along with the tapped song.
     */
    interface MusicSongsListener {
        fun onItemClick(groupId: String?, item: Music)
    }
}
