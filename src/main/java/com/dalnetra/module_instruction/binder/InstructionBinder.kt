/*
 * Turns each InstructionData into one row of a multitype RecyclerView list, inside a swipe
 * container. A "voice" item shows its reply word, and any other item shows a time with a repeat
 * description. onCreateViewHolder inflates the row and the holder finds its views, wiring the
 * click and swipe listeners once per holder. onBindViewHolder then stores the current item in the
 * view tags so those handlers can read it back. Clicks on the content or delete view go to the
 * shared listener with the adapter position, the clicked view and the item.
 */
package com.dalnetra.module_instruction.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.example.module_instruction.R
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_instruction.bean.InstructionData
import com.dalnetra.module_instruction.bean.InstructionToggleTimeEnum
import java.text.SimpleDateFormat
import java.util.Date

class InstructionBinder(var listener: OnItemClickListener<InstructionData>, var swipeListener: SwipeLayout.SwipeListener)
    :ItemViewBinder<InstructionData, InstructionBinder.InstructionHolder>(){
    override fun onBindViewHolder(holder: InstructionHolder, item: InstructionData) {
        // The click handlers read the item from these tags, so a recycled holder must get them
        // again on every bind.
        holder.relContent.tag = item
        holder.ivDelete.tag = item
        // Any execType other than "voice" takes the timed branch below.
        if (item.execType.equals("voice")) {//语音类型
            holder.tvReply.visibility = View.VISIBLE
            holder.layoutTime.visibility = View.GONE

            // Only the first wake-up word is shown.
            holder.tvReply.text = item.execData?.wakeUpWord?.get(0).toString()
            holder.ivIcon.setImageDrawable(holder.itemView.context.resources
                .getDrawable(R.drawable.module_instruction_icon_voice))

        } else {//定时类型
            holder.layoutTime.visibility = View.VISIBLE
            holder.tvReply.visibility = View.GONE

            // A one-off instruction is one whose repeat_type maps to NONE; the !! throws if
            // repeat_type is null.
            if (InstructionToggleTimeEnum.valueToEnum(item.execData?.repeat_type!!)
                == InstructionToggleTimeEnum.NONE) {//一次
                val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                // time holds epoch milliseconds as a string, and the pattern puts a space between
                // the date part and the clock part.
                val s = sdf.format(Date(item.execData?.time!!.toLong()))
                val split = s.split(" ")
                // With two parts, the clock part goes to tvTime and the date part to tvFrequency.
                if (split.size >= 2) {
                    holder.tvTime.text = split[1]
                    holder.tvFrequency.text = split[0]
                } else if (split.size == 1) {
                    holder.tvTime.text = split[0]
                    holder.tvFrequency.visibility = View.GONE
                }

            } else {
                // Repeating instructions show the stored time string as it is, without parsing.
                holder.tvTime.text = item.execData?.time
                // Made visible again because the branch above may have hidden it on a recycled holder.
                holder.tvFrequency.visibility = View.VISIBLE

                var repeatValue = ""
                val toggleTimeEnum = InstructionToggleTimeEnum.valueToEnum(item.execData?.repeat_type!!)
                //每天、工作日、双休日、周一至周五
                when(toggleTimeEnum) {
                    InstructionToggleTimeEnum.DAILY,
                    InstructionToggleTimeEnum.RESTDAY,
                    InstructionToggleTimeEnum.WORKDAY,
                    InstructionToggleTimeEnum.WEEKEND,
                    InstructionToggleTimeEnum.WEEKDAY->{
                        // These repeat types use the fixed description from the enum.
                        repeatValue = InstructionToggleTimeEnum.getValueDesc(toggleTimeEnum)
                    }
                    InstructionToggleTimeEnum.MONTHLY->{
                        // A repeat_date_number of 15 gives "每月15日".
                        repeatValue = String.format("每月%d日", item.execData?.repeat_date_number)
                    }
                    InstructionToggleTimeEnum.YEARLY->{
                        val sdf = SimpleDateFormat("MM-dd")
                        repeatValue = try {
                            // repeat_date is read as "MM-dd". For "03-08" the month index is 2, so
                            // adding 1 gives "每年3月8日". A parse failure shows just "每年".
                            val date = sdf.parse(item.execData?.repeat_date)
                            String.format("每年%d月%d日", date.month+1, date.date)
                        }catch (e: Exception){
                            "每年"
                        }
                    }
                    else -> {}
                }
                // Repeat types not handled above leave this text empty.
                holder.tvFrequency.text = repeatValue
            }

            holder.ivIcon.setImageDrawable(holder.itemView.context.resources
                .getDrawable(R.drawable.module_instruction_icon_time))
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): InstructionHolder {
        val view = inflater.inflate(R.layout.module_instruction_item_instruction_normal,parent,false)
        return InstructionHolder(view)
    }

    /**
     * Declared inner so the handlers can reach the binder's listener and swipeListener.
     */
    inner class InstructionHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        var relContent: RelativeLayout = itemView.findViewById(R.id.rel_content)
        var tvTime: TextView = itemView.findViewById(R.id.tv_instruction_time)
        var tvFrequency: TextView = itemView.findViewById(R.id.tv_instruction_frequency)
        var layoutTime: View = itemView.findViewById(R.id.layout_instruction_time)
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_instruction_type_icon)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        var tvReply: TextView = itemView.findViewById(R.id.tv_instruction_reply)
        var swipe: SwipeLayout = itemView.findViewById(R.id.swipe)

        init {
            swipe.showMode = SwipeLayout.ShowMode.LayDown

            ivDelete.setOnClickListener {
                // The view is disabled for 1000 ms so that quick repeat taps dispatch only once.
                ivDelete.isClickable = false
                listener.onItemClick(adapterPosition,ivDelete,ivDelete.tag as InstructionData)
                // Closes the swipe after the delete click is dispatched.
                swipe.close()
                ivDelete.postDelayed({ivDelete.isClickable = true},1000)
            }

            relContent.setOnClickListener {
                relContent.isClickable = false
                listener.onItemClick(adapterPosition
                    ,relContent
                    ,relContent.tag as InstructionData)
                relContent.postDelayed({relContent.isClickable = true},1000)
            }

            // Every holder registers the same swipeListener passed to the binder.
            swipe.addSwipeListener(swipeListener)
        }
    }
}
