/*
 * Supplies a footer row for the song list: it inflates a fixed layout and binds nothing, so every
 * item mapped to this binder shows the same static view.
 */
package com.dalnetra.module_music.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.module_music.R

class MusicSongsEndBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EndHolder {
        val view = inflater.inflate(R.layout.module_music_item_song_end, parent, false)
        return EndHolder(view)
    }

    inner class EndHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
