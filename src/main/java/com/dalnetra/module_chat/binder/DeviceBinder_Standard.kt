/*
 * Binds a chat record to a standard card with a styled title, a description and an image, and
 * reports taps on the card body to the given listener. onBindViewHolder stores the record in the
 * content view's tag, parses the title into a Title and fills the views. The click handler is
 * created once per holder and reads the record back from that tag, so it always gets the record
 * bound last.
 */
package com.dalnetra.module_chat.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.Title

class DeviceBinder_Standard(var listener: OnItemClickListener<ChatBean.RecordsEntity>) :
    ItemViewBinder<ChatBean.RecordsEntity, DeviceBinder_Standard.StandardHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: StandardHolder, item: ChatBean.RecordsEntity) {
        // This runs before the early return below, so taps on music cards still report the right
        // record.
        holder.rlContent.tag = item
        // The title's string form is parsed with fastjson into Title, which supplies the text and
        // size used below.
        val title = JSON.parseObject(item.card_data.title.toString(), Title::class.java)
        // Music cards show a fixed prompt instead of the card's own title and content
        item.card_data?.link?.url?.let {
            if (it.indexOf("smooth-music") >= 0 || it.indexOf("/kugou/info") >= 0) {
                holder.tvTitle.text = "权限未开通"
                holder.tvDes.text = "点击领取音乐畅听卡"
                holder.ivContent.setImageURI(item.card_data.imageUrl)
                return
            }
        }
        // Any other size keeps the view's current text size; on a recycled holder that is the size
        // left by its previous record.
        when (title.size) {
            "SMALL" -> holder.tvTitle.textSize = 20.0F
            "LARGE" -> holder.tvTitle.textSize = 24.0F
            else -> {

            }
        }
        holder.tvTitle.text = title.text
        holder.tvDes.text = item.card_data.content
        holder.ivContent.setImageURI(item.card_data.imageUrl)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StandardHolder {
        return StandardHolder(
            inflater.inflate(
                R.layout.module_chat_item_chat_device_standard,
                parent,
                false
            )
        )
    }

    inner class StandardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        var tvDes: TextView = itemView.findViewById<TextView>(R.id.tv_des)
        var ivContent: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_content)
        var rlContent: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rel_content)

        init {
            rlContent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clicks are turned off for one second after a tap, so a fast double tap calls
                    // the listener only once.
                    rlContent.isClickable = false
                    listener.onItemClick(
                        adapterPosition,
                        rlContent,
                        rlContent.tag as ChatBean.RecordsEntity
                    )
                    rlContent.postDelayed({ rlContent.isClickable = true }, 1000L)

                }
            })

        }
    }
}
