/*
 * Binds a RecommendSkillsOfXinBa item to a horizontal RecyclerView of Category cards, each drawn
 * by HomeRecommendSkillItemBinder. Each holder owns a MultiTypeAdapter whose items property is the
 * holder's own list, so onBindViewHolder refreshes the cards by refilling that list and notifying
 * the adapter. After each bind the row's list view goes to scrollToPosition, and each change in
 * its scroll state calls getPositionAndOffset with it.
 */
package com.dalnetra.module_main.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_main.R
import com.dalnetra.module_main.bean.RecommendSkillsOfXinBa

class HomeRecommendSkillBinder : CacheBaseBinder<RecommendSkillsOfXinBa, HomeRecommendSkillBinder.SkillHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        return SkillHolder(inflater.inflate(R.layout.module_main_recommend_skill_item, parent, false))
    }

    override fun onBindViewHolder(holder: SkillHolder, item: RecommendSkillsOfXinBa) {
        // Clearing first stops a recycled holder from showing the previous row's cards, and a null
        // skills list leaves the row empty.
        holder.items.clear()
        item.skills?.let {
            holder.items.addAll(it)
        }
        // The adapter holds this same list object, assigned in init, so a full notify is enough to
        // redraw it.
        holder.cardAdapter?.notifyDataSetChanged()
        scrollToPosition(holder.recycleView)
    }

    inner class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recycleView: RecyclerView = itemView.findViewById(R.id.recycleview)
        /**
         * One list and one adapter per holder, so rebinding one holder leaves the cards of any
         * other holder as they are.
         */
        var items = arrayListOf<Category>()

        var cardAdapter: MultiTypeAdapter? = null
        init {
            val manager = LinearLayoutManager(recycleView.context, RecyclerView.HORIZONTAL, false)
            recycleView.layoutManager = manager

            cardAdapter = MultiTypeAdapter().also {
                it.register(Category::class.java, HomeRecommendSkillItemBinder())
                it.items = items
            }
            recycleView.adapter = cardAdapter

            recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    recyclerView.layoutManager ?: return
                    // Runs on every scroll state change, including each return to idle, and passes
                    // the holder's list view, which is the view this listener is attached to.
                    getPositionAndOffset(recycleView)
                }
            })
        }
    }

}
