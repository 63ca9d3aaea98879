/*
 * Binds each skill as a card whose top has a corner-rounded gradient and a cover image, with the
 * skill's categories as tappable tags in a flow layout. onBindViewHolder picks a palette by
 * adapter position and stores it on the item, then fills the tags through addFlow. After layout it
 * records the measured line count on the item and shows a toggle when the tags need more than two
 * lines. The holder's toggle and every tag read the bound SkillBean back, from the toggle's tag
 * and from the addFlow argument, so both act on the current item.
 */
package com.dalnetra.module_skill.binder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.dalnetra.lib_image.ImageLoader
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.CommonUtil.dip2px
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.widget.FlowLayout
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.resource.skillColors

class SkillBinder(
) : ItemViewBinder<SkillBean, SkillBinder.SkillHolder>() {

    override fun onBindViewHolder(holder: SkillHolder, item: SkillBean) {
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded, by 30px.
        val background = GradientDrawable()
        background.cornerRadii = floatArrayOf(
                30.0f, 30.0f, 30.0f, 30.0f, 0.0f, 0.0f, 0.0f, 0.0f
        )
        background.gradientType = GradientDrawable.LINEAR_GRADIENT
        background.orientation = GradientDrawable.Orientation.TR_BL
        val position = getPosition(holder)
        // Palettes cycle through the first six entries of skillColors: position 7 gives index 1,
        // the same as position 1.
        val colors: IntArray = skillColors[position % 6]
        // The palette is kept on the item so that tag taps in addFlow can pass the same colors to
        // the detail screen.
        item.colors = colors
        background.colors = colors
        holder.relTop.background = background
        // The toggle's listener is set once per holder in init, so it finds the currently bound
        // item through this tag.
        holder.tvMore.tag = item
        holder.tvTitle.text = item.name
        ImageLoader.with(holder.ivTop.context)
                .source(item.coverImg ?: "")
                .target(holder.ivTop)
                .build()
                .show()

        // A null list is bound as an empty one, so a reused holder drops the previous skill's tags.
        item.categoryList.orEmpty().run {
            // Tags stay hidden until the posted block below has measured the line count and set
            // the toggle.
            holder.flowLayout.visibility = View.INVISIBLE
            addFlow(holder.flowLayout, this, item)
            holder.flowLayout.specifyLines(2)
            // Line count is only known after layout; show the toggle when tags wrap past two lines
            holder.flowLayout.post {
                holder.flowLayout.visibility = View.VISIBLE
                item.lines = holder.flowLayout.lines
                if (item.lines > 2) {
                    holder.tvMore.visibility = View.VISIBLE
                } else {
                    holder.tvMore.visibility = View.GONE
                }
            }
        }

    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        val root = inflater.inflate(R.layout.module_skill_item_skill, parent, false)
        return SkillHolder(root)
    }


    inner class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var relTop: RelativeLayout = itemView.findViewById(R.id.rel_top)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var flowLayout: FlowLayout = itemView.findViewById(R.id.flowlayout)
        var tvMore: TextView = itemView.findViewById(R.id.tv_more)
        var ivTop: ImageView = itemView.findViewById(R.id.iv_top)

        init {
            // isSelected records whether the tags are expanded. Collapsing only calls
            // specifyLines(2). Expanding rebuilds every tag through addFlow, and the label text
            // changes with the state.
            tvMore.setOnClickListener {
                // The toggle ignores taps for 1000 ms after a tap, so a double tap cannot flip the
                // state twice.
                tvMore.isClickable = false
                val bean = tvMore.tag as SkillBean
                if (tvMore.isSelected) {
                    tvMore.setSelected(false)
                    tvMore.setText("展开全部")
                    flowLayout.specifyLines(2)
                } else {
                    tvMore.setSelected(true)
                    tvMore.setText("收起")
                    addFlow(flowLayout, bean.categoryList, bean)
                }
                tvMore.postDelayed({
                    tvMore.isClickable = true
                }, 1000)
            }


        }
    }

    /**
     * Each category becomes a one-line white 14sp chip, 36dp tall with 10dp side padding and a
     * 10dp right margin, and long names are cut with an ellipsis. Tapping a chip opens the skill
     * detail route with the category, the item's palette and its cover image.
     */
    fun addFlow(flowLayout: FlowLayout, beans: List<Category>?, item: SkillBean) {
        // Holders are reused across items, so earlier tags are cleared before new ones are added,
        // and an item with no categories keeps none.
        flowLayout.removeAllViews()
        if (beans == null || beans.isEmpty()) {
            return
        }
        for (category in beans) {
            val params = ViewGroup.MarginLayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dip2px(flowLayout.context, 36f)
            )
            params.setMargins(0, 0, dip2px(flowLayout.context, 10f), 0)
            val view = TextView(flowLayout.context)
            view.setPadding(dip2px(flowLayout.context, 10f), 0, dip2px(flowLayout.context, 10f), 0)
            view.setTextColor(Color.parseColor("#ffffff"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            view.setText(category.name)
            view.setGravity(Gravity.CENTER_VERTICAL)
            view.setLines(1)
            view.ellipsize = TextUtils.TruncateAt.END
            view.setBackgroundResource(R.drawable.skill_flow_item_bg)
            view.setOnClickListener {
                // The chip ignores taps for 1000 ms after a tap, so one chip cannot open the
                // detail screen twice.
                view.isClickable = false
                val bundle = Bundle()
                bundle.putSerializable("category", category)
                bundle.putIntArray("colors", item.colors)
                bundle.putString("imageUrl", item.coverImg)
                XCRouter.getInstance().startUri(view.getContext(), RouterJump.getRouteURL("/skill_detail"), bundle)
                view.postDelayed({
                    view.isClickable = true
                }, 1000)

            }
            flowLayout.addView(view, params)
        }
    }
}
