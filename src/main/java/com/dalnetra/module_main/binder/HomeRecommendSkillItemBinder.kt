/*
 * Draws one Category card in a horizontal row: cover image, name and synopsis, with edge margins
 * chosen by the card's adapter position, plus exposure and click tracking. The card's Category
 * travels on itemView's tag from bind to the click listener. The listener sends a click event,
 * then opens the route from RouterJump.getRouteURL("/skill_detail") through XCRouter, with the
 * category and its typeCoverImg in a Bundle. Both events carry a JSON ext holding xcm and a
 * 1-based positionIndex.
 */
package com.dalnetra.module_main.binder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_main.R
import com.dalnetra.tracker.Tracker
import org.json.JSONObject

class HomeRecommendSkillItemBinder : ItemViewBinder<Category, HomeRecommendSkillItemBinder.SkillHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SkillHolder {
        return SkillHolder(inflater.inflate(R.layout.module_main_recommend_skill_item_of_item, parent, false))
    }

    override fun onBindViewHolder(holder: SkillHolder, item: Category) {
        // Margins are set on every bind because a recycled holder keeps the margins of its last
        // position. The first card gets qb_px_31 left and qb_px_19 right, the last gets 0 left and
        // qb_px_31 right, and any other card gets 0 and qb_px_19. With a single card, position 0
        // is also the last, but the first branch wins, so that card's right margin is qb_px_19.
        if (getPosition(holder) == 0) {
            var params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams;
            params.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_31).toInt();
            params.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_19).toInt();
            // Assigning layoutParams again makes the view lay itself out with the changed margins.
            holder.itemView.layoutParams = params
        } else if (getPosition(holder) == adapterItems.size - 1) {
            var params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams;
            params.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_0).toInt();
            params.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_31).toInt();
            holder.itemView.layoutParams = params
        } else {
            var params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams;
            params.leftMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_0).toInt();
            params.rightMargin = holder.itemView.resources.getDimension(R.dimen.qb_px_19).toInt();
            holder.itemView.layoutParams = params
        }

        // The click listener set in the holder's init reads this back.
        holder.itemView.tag = item

        holder.ivBg.setImageURI(item.coverImg)

        holder.tvTitle.text = item.name

        holder.tvDes.text = item.synopsis

        val obj = JSONObject()
        obj.put("xcm", item.xcm.toString())
        // Position plus one, so the card at position 0 reports 1.
        obj.put("positionIndex", getPosition(holder) + 1)
        // Sent on every bind, so a card that scrolls back into view sends it again.
        Tracker.trackEvent("1", mapOf(
                Pair("eventId", "C201120017"),
                Pair("ext", obj.toString()),
        ))
    }

    inner class SkillHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivBg: SimpleDraweeView = itemView.findViewById(R.id.iv_bg)

        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        var tvDes: TextView = itemView.findViewById(R.id.tv_des)

        init {
            // Clicks are blocked for a second after each click
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemView.isClickable = false

                    val category = itemView.tag as Category
                    val obj = JSONObject()
                    obj.put("xcm", category.xcm.toString())
                    // Read at click time from adapterPosition, so it is the card's index at the
                    // moment of the click, not at its last bind.
                    obj.put("positionIndex", adapterPosition + 1)
                    Tracker.trackView(itemView, mapOf(
                            Pair("eventId", "C201120017"),
                            Pair("ext", obj.toString()),
                    ))

                    val bundle = Bundle().also {
                        it.putSerializable("category", category)
                        it.putString("imageUrl", category.typeCoverImg)
                    }
                    XCRouter.getInstance().startUri(
                            itemView.context,
                            RouterJump.getRouteURL("/skill_detail"),
                            bundle
                    )

                    // The runnable is posted to the card's own view and makes it clickable again
                    // after 1000 ms.
                    itemView.postDelayed({
                        itemView.isClickable = true
                    }, 1000)
                }

            })
        }

    }

}
