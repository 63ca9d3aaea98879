/*
 * Binds a row holding a horizontal list of anchor cards, where each holder owns a MultiTypeAdapter
 * over its own items list and delegates every card to HomeAnchorItemBinder. onBindViewHolder
 * refills that list, keeps the holder's list and adapter so notifyItem can update follow state
 * later, then restores the scroll position that the holder's scroll listener saved. Position and
 * offset are fields of the binder, so every row it binds shares one saved value.
 */
package com.dalnetra.module_main.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.module_main.bean.RecommendAnchors

/**
 * @description 主播
 */
class HomeAnchorBinder(val onItemClickListener: HomeAnchorItemBinder.OnAnchorItemClickListener?): CacheBaseBinder<RecommendAnchors, HomeAnchorBinder.AnchorsHolder>() {
    // The list and adapter of the holder bound last, which notifyItem redraws.
    private var cardAdapter: MultiTypeAdapter? = null
    private var items = ArrayList<AnchorBean>()

    override fun onBindViewHolder(holder: AnchorsHolder, item: RecommendAnchors) {
        holder.tvName.text = "关注主播自动提醒直播"
        // Points the binder at this holder's list and adapter, so later notifyItem calls reach
        // only the row bound most recently.
        items = holder.items
        cardAdapter = holder.cardAdapter
        // Cleared and refilled in place, not replaced, because the holder's adapter holds this
        // same list instance; null anchors leave it empty.
        items.clear()
        item.anchors?.let { items.addAll(it) }
        cardAdapter?.notifyDataSetChanged()
        // Runs after notifyDataSetChanged so the saved position applies to the new data; before
        // any scroll it is 0 with offset 0, the list start.
        scrollToPosition(holder.recycleView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AnchorsHolder {
        val root = inflater.inflate(R.layout.module_main_music_item, parent, false)
        return AnchorsHolder(root)
    }

    fun notifyItem(position: Int) {
        cardAdapter?.notifyItemChanged(position)
    }

    /**
     * Copies focusFlag onto every entry whose id matches and redraws each one; when no id matches,
     * nothing changes.
     */
    fun notifyItem(bean: AnchorBean) {
        items.forEachIndexed { index, anchorBean ->
            if(anchorBean.id == bean.id){
                anchorBean.focusFlag = bean.focusFlag
                notifyItem(index)
            }
        }
    }

    inner class AnchorsHolder(view: View): RecyclerView.ViewHolder(view){
        var tvName: TextView = view.findViewById(R.id.tv_name)
        var tvMore: TextView = view.findViewById(R.id.tv_more)
        var recycleView: RecyclerView = view.findViewById(R.id.recycleview)
        var cardAdapter: MultiTypeAdapter? = null
        var items = ArrayList<AnchorBean>()

        init {
            tvMore.setOnClickListener {
                // Blocked for 1000 ms after a tap so quick repeated taps don't open the route
                // twice.
                tvMore.isClickable  = false
                XCRouter.getInstance().startUri(tvMore.context, RouterJump.getRouteURL("/anchor"))
                tvMore.postDelayed({tvMore.isClickable = true}, 1000)
            }

            //第一层横向
            val manager = LinearLayoutManager(recycleView.context, RecyclerView.HORIZONTAL, false)
            recycleView.layoutManager = manager
            recycleView.itemAnimator = null

            //第二层横向
            cardAdapter = MultiTypeAdapter()
            cardAdapter?.register(AnchorBean::class.java, HomeAnchorItemBinder(onItemClickListener))
            // The adapter shares this holder's items list, which onBindViewHolder clears and
            // refills.
            cardAdapter?.items = items
            recycleView.adapter = cardAdapter

            recycleView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
                // Saves position and offset on each scroll state change, including when scrolling
                // stops, so the next bind can restore them.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if(recyclerView.layoutManager != null){
                        getPositionAndOffset(this@AnchorsHolder.recycleView)
                    }
                }
            })
        }
    }
}
