/*
 * Lists categories by name, and tapping a row opens the skill detail route for that category.
 * onBindViewHolder stores the Category as the row's view tag, and the holder's single click
 * listener reads that tag back, so the listener always acts on the row's current item.
 */
package com.dalnetra.module_skill.binder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_skill.R

class SkillListBinder : ItemViewBinder<Category, SkillListBinder.SkillHolder>() {

    override fun onBindViewHolder(holder: SkillHolder, item: Category) {

        holder.itemView.tag = item
        holder.tvTitle.text = item.name

    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        val root = inflater.inflate(R.layout.module_skill_item_skill_list, parent, false)
        return SkillHolder(root)
    }


/**
 * The click listener is attached once when the holder is created, and it works for every item
 * later bound to it because it reads the item from the view tag.
 */
class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var tvTitle: TextView = itemView.findViewById(R.id.tv_title)

    init {

        itemView.setOnClickListener {
            // The row ignores taps for 1000 ms after a tap, so one category does not open the
            // detail screen twice.
            it.isClickable = false
            val category = it.tag as Category

            val bundle = Bundle()
            bundle.putSerializable("category", category)
            XCRouter.getInstance().startUri(it.getContext(), RouterJump.getRouteURL("/skill_detail"), bundle)
            it.postDelayed({
                it.isClickable = true
            }, 1000)

        }

    }
}
}
