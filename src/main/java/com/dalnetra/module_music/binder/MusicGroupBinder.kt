/*
 * Binds each GroupModel row of a music list. A placeholder row shows only a spacer view of the
 * model's height. A real row shows the group name, a three-column grid of its ItemModel entries,
 * and a "more" button. The grid uses a nested MultiTypeAdapter with MusicGroupItemBinder. The
 * button routes to the "/music/section" page with the group's name and section id, read from the
 * view tag that binding sets. After a real row is bound, its adapter position and measured height
 * are posted to an optional listener.
 */
package com.dalnetra.module_music.binder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.GroupModel
import com.dalnetra.module_music.bean.ItemModel

class MusicGroupBinder(private val context: Context) :
    ItemViewBinder<GroupModel, MusicGroupBinder.MusicGroupHolder>() {

    /**
     * When this is null, row heights are simply not reported.
     */
    private var listener: OnViewLayoutSuccessListener? = null

    fun setListener(listener: OnViewLayoutSuccessListener) {
        this.listener = listener

    }

    override fun onBindViewHolder(holder: MusicGroupHolder, item: GroupModel) {
        // The click listener is created once per holder, so it reads the row's current group from
        // this tag rather than from a captured item.
        holder.itemView.tag = item

        val layoutParams = holder.vRoot.layoutParams as RecyclerView.LayoutParams
        // Only adapter position 0 gets the qb_px_23 top margin. Every other position resets it to
        // 0, because recycled holders may still carry that margin.
        layoutParams.topMargin=if (getPosition(holder)==0) context.resources.getDimension(R.dimen.qb_px_23).toInt() else 0

        // The comparison with true treats a null isPlaceHolder as a real group.
        if (item.isPlaceHolder == true) {
            holder.tvName.visibility = View.GONE
            holder.recyclerView.visibility = View.GONE
            holder.tvMore.visibility = View.GONE
            holder.viewPlaceHolder.visibility = View.VISIBLE

            // Returning early means placeholder rows never trigger the layout callback below.
            holder.viewPlaceHolder.updateLayoutParams { height = item.placeholderHeight }

            return
        }
        // All views are made visible again because a recycled holder may last have shown a
        // placeholder.
        holder.tvName.visibility = View.VISIBLE
        holder.recyclerView.visibility = View.VISIBLE
        holder.tvMore.visibility = View.VISIBLE
        holder.viewPlaceHolder.visibility = View.GONE

        holder.tvName.text = item.name

        //设置布局管理器
        holder.recyclerView.layoutManager = GridLayoutManager(context, 3)
        val multiTypeAdapter = MultiTypeAdapter()
        //注册类型和
        multiTypeAdapter.register(ItemModel::class.java, MusicGroupItemBinder(context))
        //得到的数据
        val items = item.items
        // If items is null, the new adapter stays empty.
        items?.let {
            multiTypeAdapter.items = it
            multiTypeAdapter.notifyDataSetChanged()
        }
        //设置适配器
        holder.recyclerView.adapter = multiTypeAdapter

        // Posting waits until after layout, so the reported height reflects the bound content. The
        // position is read again when the posted block runs.
        holder.itemView.post {
            listener?.onViewLayoutSuccess(getPosition(holder), holder.itemView.height)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MusicGroupHolder {

        val view = inflater.inflate(R.layout.module_music_item_group, parent, false)

        return MusicGroupHolder(view)
    }

    inner class MusicGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vRoot: View = itemView.findViewById(R.id.v_root)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvMore: TextView = itemView.findViewById(R.id.tv_more)
        var recyclerView: RecyclerView = itemView.findViewById(R.id.recycleview)
        var viewPlaceHolder: View = itemView.findViewById(R.id.view_placeholder)

        init {
            tvMore.setOnClickListener {
                // Clicks are disabled for 1000 ms so rapid taps cannot open the section page more
                // than once.
                tvMore.isClickable = false
                val group = itemView.tag as GroupModel
                XCRouter.getInstance().startUri(tvMore.context,
                    RouterJump.getRouteURL("/music/section"), Bundle().apply {
                    putString("name", group.name)
                    putString("sectionId", group.section_id)
                })
                tvMore.postDelayed({
                    tvMore.isClickable = true
                }, 1000)
            }

        }


    }

    /**
     * Receives each real row's adapter position and its laid-out height in pixels.
     */
    interface OnViewLayoutSuccessListener {
        fun onViewLayoutSuccess(position: Int, height: Int)

    }

}
