/*
 * Wraps a click callback so the guarded view becomes unclickable as soon as it is clicked, then
 * turns clickable again through a runnable posted for delayMillis later.
 */
package com.dalnetra.module_base.extension

import android.view.View

//单次点击监听，点击后delayMillis内不可再次点击
class SingleClickListener(
    private val view: View, private val onClick: (View) -> Unit,
    private val delayMillis: Long
) : View.OnClickListener {
    /**
     * onClick always receives the view passed to the constructor, not the view parameter.
     */
    override fun onClick(view: View) {
        // 设置view为不可点击状态
        this.view.isClickable = false
        // 点击事件处理
        this.onClick.invoke(this.view)
        this.view.postDelayed({
            // 设置delay之后view可点击
            this.view.isClickable = true
        }, delayMillis)
    }
}
