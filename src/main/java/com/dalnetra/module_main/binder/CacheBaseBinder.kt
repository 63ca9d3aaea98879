/*
 * Remembers where a horizontal list was scrolled: getPositionAndOffset stores the adapter position
 * and left pixel edge of the first attached child, and scrollToPosition restores both through
 * LinearLayoutManager.
 */
package com.dalnetra.module_main.binder

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

abstract class CacheBaseBinder<T : Any, VH : RecyclerView.ViewHolder>: ItemViewBinder<T, VH>() {
    /**
     * Pixel left edge of that child; negative when it is partly scrolled off, so -40 restores a
     * card clipped by 40px.
     */
    var lastOffset = 0
    var lastPosition = 0

    /**
     * 获取横向滑动视图当前的大位置和偏移量
     */
    fun getPositionAndOffset(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem = manager.getChildAt(0)
        if (firstVisibleItem != null) {
            lastOffset = firstVisibleItem.left
            lastPosition = manager.getPosition(firstVisibleItem)
        }
    }

    /**
     * 设置横向滑动视图当前的大位置和偏移量
     */
    fun scrollToPosition(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager != null && lastPosition >= 0) {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(lastPosition, lastOffset)
        }
    }
}
