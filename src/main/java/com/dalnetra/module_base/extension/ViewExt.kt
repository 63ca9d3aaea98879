/*
 * Provides View extensions for the soft keyboard, a one-time callback after layout, click wrappers
 * and drawing a view into a bitmap. The click helpers limit repeats in two ways: clickWithTrigger
 * keeps the last accepted time in a variable its listener captures, while both singleClick
 * overloads switch isClickable off and post a runnable that switches it back on.
 */
package com.dalnetra.module_base.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

fun View.getString(id: Int): String =resources.getString(id)

/**
 * 扩展方法，让输入框获取焦点并弹出软键盘
 */
fun View.showKeyboard() {
    val im = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    requestFocus()
    im.showSoftInput(this, 0)
}

/**
 * 扩展方法，隐藏软件盘
 */
fun View.hideKeyboard(): Boolean {
    try {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) {
    }
    return false
}
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The global layout callback can fire many times; the listener removes itself once the
            // size is nonzero, so f runs only once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
/**
 * 点击扩展函数
 * @param block 带参的扩展函数
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: T.() -> Unit) = setOnClickListener { block(it as T) }

/**
 * 防重复点击：上次响应后 time 毫秒内的点击被忽略
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.clickWithTrigger(time: Long = 1000, block: (T) -> Unit) {
    // Starting at -time lets the first click pass; with time 1000 and uptime 5, 5 - (-1000) = 1005
    // >= 1000.
    var lastClick = -time
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        // A click at 1500 after one accepted at 1000 gives 500 < 1000, so it is ignored; lastClick
        // stays the same, so ignored clicks don't extend the window.
        if (now - lastClick >= time) {
            lastClick = now
            block(it as T)
        }
    }
}

fun View.singleClick(delayMillis: Long = 1000, onClick: (View) -> Unit) {
    setOnClickListener(SingleClickListener(this, onClick, delayMillis))
}

/**
 * 长点击扩展函数
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.longClick(block: T.() -> Boolean) = setOnLongClickListener { block(it as T) }

/**
 * View 转图片
 */
fun View.getBitmap(): Bitmap {
    // createBitmap rejects a zero width or height, so call this after layout, for example from
    // afterMeasured.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    draw(canvas)
    canvas.save()
    return bitmap
}


//View单次点击
fun View.singleClick(listener: View.OnClickListener?) {
    this.setOnClickListener {
        isClickable = false
        listener?.onClick(this)
        postDelayed({
            isClickable = true
        }, 1000)
    }
}
