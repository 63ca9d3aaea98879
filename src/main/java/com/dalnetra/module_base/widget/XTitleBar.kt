/*
 * Builds a shared title bar from an inflated layout and keeps references to its status bar spacer,
 * left button, title and right text. Construction also hands the spacer to ImmersionBar as the
 * title bar. Left and right clicks are forwarded through clickWithTrigger with a 1000 ms window.
 */
package com.dalnetra.module_base.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.dalnetra.module_base.R
import com.dalnetra.module_base.extension.clickWithTrigger

/**
 * 通用的标题栏  想要点击效果需要在xml中配置 textColor 和 android:background="?android:attr/selectableItemBackground" 属性哈！
 */
class XTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var status_bar: View? = null
    var left_btn: View? = null
    var title: TextView? = null
    var tv_right: TextView? = null

    init {
        initView(context)
    }


    private fun initView(context: Context) {
        inflate(context, R.layout.title_bar, this)
        status_bar = findViewById(R.id.v_status_bar)
        left_btn = findViewById(R.id.left_btn)
        title = findViewById(R.id.title_text)
        tv_right = findViewById(R.id.tv_right)
        // The view must be created with an Activity context, because any other context makes this
        // cast throw.
        ImmersionBar.with(context as Activity)
            .titleBar(status_bar).init()
    }


    fun hideLeft() {
        left_btn?.visibility = View.GONE
    }

    fun setTitle(titleTxt: String) {
        this.title?.text = titleTxt
    }

    fun setRightText(text: String) {
        // Setting the text also makes the right view visible, so calling this method is what
        // reveals it.
        tv_right?.visibility = View.VISIBLE
        tv_right?.text = text
    }

    // Debounced click: repeated taps within 1000 ms are ignored
    fun setRightClickListener(action: (OnClickListener?)) {
        tv_right?.clickWithTrigger(1000) { action?.onClick(it) }
    }

    /**
     * This uses the same 1000 ms debounce as the right side, and a null action makes clicks do
     * nothing.
     */
    fun setLeftClickListener(action: (OnClickListener?)) {
        left_btn?.clickWithTrigger(1000) { action?.onClick(it) }
    }


}
