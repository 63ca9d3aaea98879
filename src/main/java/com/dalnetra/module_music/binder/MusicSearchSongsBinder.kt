/*
 * Binds a Music search result to a row showing its name and artist, and passes row taps to an
 * optional MusicSongsListener supplied by the caller. The holder sets its click listener once,
 * onBindViewHolder stores the current Music in the row's tag, and the listener reads it back on
 * each tap. With a null listener, a tap only toggles clickability.
 */
package com.dalnetra.module_music.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_base.model.Music
import com.dalnetra.module_music.R

class MusicSearchSongsBinder(
    private val context: Context?,
    val listener: MusicSongsListener?
) :
    ItemViewBinder<Music, MusicSearchSongsBinder.MusicHolder>() {


    override fun onBindViewHolder(holder: MusicHolder, item: Music) {
        // The tag must hold a Music before any tap, since the click handler casts it without a
        // check.
        holder.itemView.tag = item
        holder.tvName.text = item.name
        holder.tvArtist.text = item.artist

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicHolder {
        val view = inflater.inflate(R.layout.module_music_search_item, parent, false)
        return MusicHolder(view)
    }

    inner class MusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvArtist: TextView = itemView.findViewById(R.id.tv_artist)
        var ivPlay: ImageView = itemView.findViewById(R.id.iv_play)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // After a tap the row ignores further taps for 1000 ms, which drops double
                    // taps.
                    itemView.isClickable = false
                    listener?.onItemClick(itemView.tag as Music)

                    itemView.postDelayed({
                        itemView.isClickable = true
                    }, 1000)
                }
            })
        }
    }

    interface MusicSongsListener {
        fun onItemClick(item: Music)
    }
}
