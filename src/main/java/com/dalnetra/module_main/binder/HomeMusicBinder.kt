/*
 * Binds the home-page music row: a header with a title and a "more" link sits above a horizontal
 * RecyclerView of RecommendMusicItem cards, which HomeMusicItemBinder draws through a
 * MultiTypeAdapter. Each MusicHolder builds its inner adapter once, in init, over its own items
 * list. onBindViewHolder then copies the bean's items into that same list and notifies the
 * adapter. Only beans with vip set are shown; any other bean hides the whole row. After each bind
 * the row calls the inherited scrollToPosition, and on each scroll-state change it calls the
 * inherited getPositionAndOffset.
 */
package com.dalnetra.module_main.binder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.RecommendMusicBean
import com.dalnetra.module_base.model.RecommendMusicItem
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker

class HomeMusicBinder(val context: Context?) : CacheBaseBinder<RecommendMusicBean, HomeMusicBinder.MusicHolder>() {
    override fun onBindViewHolder(holder: MusicHolder, item: RecommendMusicBean) {
        // Holders are recycled, so the vip branch sets every view back to VISIBLE; a holder hidden
        // by an earlier non-vip bean would otherwise stay hidden.
        if (item.vip) {
            holder.itemView.visibility = View.VISIBLE
            holder.ivNoMusic.visibility = View.GONE
            holder.tvName.visibility = View.VISIBLE
            holder.tvMore.visibility = View.VISIBLE
            holder.recycleView.visibility = View.VISIBLE
            holder.tvName.text = "音乐畅听"
            // Clearing and refilling in place keeps the reference the adapter holds. A bean with
            // null items leaves an empty list rather than the previous row's cards.
            holder.items.clear()
            item.items?.let {
                holder.items.addAll(it)
            }
            holder.cardAdapter?.notifyDataSetChanged()
            // This runs after the notify, so the inner list already holds the new items when
            // scrollToPosition is called.
            scrollToPosition(holder.recycleView)
        } else {
            holder.itemView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MusicHolder {
        val view = inflater.inflate(R.layout.module_main_music_item, parent, false)
        return MusicHolder(view)
    }

    inner class MusicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvMore: TextView = itemView.findViewById(R.id.tv_more)
        var recycleView: RecyclerView = itemView.findViewById(R.id.recycleview)
        var ivNoMusic: FrescoImageView = itemView.findViewById(R.id.iv_no_music)
        /**
         * Set in init and never reset, so it is non-null for the whole life of the holder.
         */
        var cardAdapter: MultiTypeAdapter? = null
        /**
         * One list per holder: its adapter is given this same reference, so it must be refilled in
         * place rather than replaced.
         */
        var items: MutableList<RecommendMusicItem> = mutableListOf()

        init {
            // Clicks are blocked for 1000 ms after each click
            val moreView: View = tvMore
            moreView.setOnClickListener {
                moreView.isClickable = false
                // This uses the binder's constructor context, which may be null, rather than the
                // view's context.
                XCRouter.getInstance().startUri(this@HomeMusicBinder.context, RouterJump.getRouteURL("/music/group"), Bundle())
                moreView.postDelayed({ moreView.isClickable = true }, 1000L)
            }
            val noMusicView: View = ivNoMusic
            noMusicView.setOnClickListener {
                noMusicView.isClickable = false
                Tracker.trackView(noMusicView, mapOf(
                        "eventId" to "C201120016"
                ))
                RouterJump.toWebIFly(noMusicView.context, (noMusicView.tag as RecommendMusicBean).redirect_url)
                noMusicView.postDelayed({ noMusicView.isClickable = true }, 1000L)
            }
            val context = recycleView.context
            // Horizontal and not reversed, so the cards run left to right.
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recycleView.layoutManager = linearLayoutManager
            cardAdapter = MultiTypeAdapter()
            cardAdapter!!.register(RecommendMusicItem::class.java, HomeMusicItemBinder(context))
            // The adapter gets the very list object that onBindViewHolder refills.
            cardAdapter!!.items = items
            recycleView.adapter = cardAdapter
            recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        // The holder's recycleView is passed here rather than the recyclerView
                        // argument, though both are the same view. The call happens on every state
                        // change, including idle.
                        getPositionAndOffset(recycleView)
                    }
                }
            })
        }
    }
}
