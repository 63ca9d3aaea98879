/*
 * Maps an enclosing AppBarLayout's collapse onto this MotionLayout's transition progress.
 */
package com.dalnetra.module_base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.material.appbar.AppBarLayout

class CollapsibleToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr), AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The offset runs from 0 to -totalScrollRange, so with a range of 200 an offset of -50
        // gives progress 0.25.
        setProgress(-verticalOffset.toFloat() / appBarLayout?.totalScrollRange?.toFloat()!!)
    }

    /**
     * This registers only when the direct parent is an AppBarLayout; otherwise nothing ever
     * changes the progress.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? AppBarLayout)?.addOnOffsetChangedListener(this)
    }
}
