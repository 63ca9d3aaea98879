/*
 * Shows a recommended-skill block as a row that holds its own vertical RecyclerView of Category
 * cards, plus a "more" link to the skill route. Each holder builds its inner adapter once, in
 * init, and gives it the holder's items list. onBindViewHolder then refills that same list from
 * the RecommendSkills item and notifies the inner adapter, so no adapter is created on each bind.
 */
package com.dalnetra.module_main.binder

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.widget.DividerDecoration
import com.dalnetra.module_main.R
import com.dalnetra.module_main.bean.RecommendSkills

//热门技能
class HomeHotSkillBinder : ItemViewBinder<RecommendSkills, HomeHotSkillBinder.SkillHolder>() {

    override fun onBindViewHolder(holder: SkillHolder, item: RecommendSkills) {
        holder.items.clear()
        // A null skills list leaves the inner list empty, so the row shows no cards.
        item.skills?.let { holder.items.addAll(it) }
        // A full refresh is used because the whole list is replaced on each bind.
        holder.cardAdapter?.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        return SkillHolder(inflater.inflate(R.layout.module_main_hot_skill_item, parent, false))
    }

    inner class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMore: TextView = itemView.findViewById(R.id.tv_more)
        var recycleView: RecyclerView = itemView.findViewById(R.id.recycleview)
        /**
         * This holder's list is handed to its inner adapter by reference, so clear and addAll in
         * onBindViewHolder change what that adapter shows.
         */
        var items = ArrayList<Category>()
        var cardAdapter: MultiTypeAdapter? = null
        init {
            tvMore.setOnClickListener {
                // The link is disabled for one second after a tap, so repeated taps do not open
                // the skill route twice.
                tvMore.isClickable = false
                XCRouter.getInstance().startUri(tvMore.context, RouterJump.getRouteURL("/skill"))
                tvMore.postDelayed({tvMore.isClickable = true },1000 )
            }
            val context: Context = recycleView.context
            val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val dividerColor =Color.parseColor("#0affffff")
            // getDimension returns pixels as a float, and toInt drops any fraction.
            val dividerHeight = context.resources.getDimension(R.dimen.qb_px_1).toInt()
            val dividerDecoration = DividerDecoration(dividerColor, dividerHeight,0,0)
            // The last card is drawn without a divider below it.
            dividerDecoration.setDrawLastItem(false)
            recycleView.addItemDecoration(dividerDecoration)
            recycleView.layoutManager = manager
            cardAdapter = MultiTypeAdapter()
            // Only Category is registered, which matches the element type of items.
            cardAdapter!!.register(Category::class.java, HomeHotSkillItemBinder())
            cardAdapter!!.items = items
            recycleView.adapter = cardAdapter
        }
    }
}
