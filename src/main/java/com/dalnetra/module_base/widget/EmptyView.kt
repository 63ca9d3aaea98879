/*
 * Inflates a fixed placeholder layout into itself at construction and exposes setters for its
 * title and description text, plus show and hide toggles.
 */
package com.dalnetra.module_base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalnetra.module_base.R

class EmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        // Because attachToRoot is true, the inflated views become children of this view, so the
        // findViewById calls in the setters can find them.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true)
    }

    fun setTitle(title: String) {
        val tvTitle: TextView = findViewById(R.id.tv_empty_title)
        tvTitle.text = title
    }

    fun setDes(des: String) {
        val tvDes: TextView = findViewById(R.id.tv_empty_des)
        tvDes.text = des
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
