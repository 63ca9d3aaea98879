/*
 * Shows an image that spins while playing. Construction inflates the layout first and then builds
 * the rotation animator on the inflated image, so initAnim must follow the inflate call. start
 * resumes a paused spin or begins a new one; stop and hide both pause it.
 */
package com.dalnetra.module_base.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnetra.module_base.R

class MusicView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var rotateAnim: ObjectAnimator

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.music_view, this, true)
        initAnim()
    }

    fun setImage(url: String?) {
        val simpleDraweeView: SimpleDraweeView = findViewById(R.id.iv_music)
        simpleDraweeView.setImageURI(url)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
        stop()
    }

    fun start() {
        // Resuming keeps the current angle, while start() would begin again from 0 degrees.
        if (rotateAnim.isPaused) {
            rotateAnim.resume()
        } else {
            rotateAnim.start()
        }
    }

    fun stop() {
        rotateAnim.pause()
    }

    private fun initAnim() {
        val simpleDraweeView: SimpleDraweeView = findViewById(R.id.iv_music)
        rotateAnim = ObjectAnimator.ofFloat(simpleDraweeView, "rotation", 0f, 360f)
        // The image makes one full turn every 5000 ms, forever and at constant speed, which is 72
        // degrees per second.
        rotateAnim.duration = 5000
        rotateAnim.repeatMode = ValueAnimator.RESTART
        rotateAnim.repeatCount = ValueAnimator.INFINITE
        rotateAnim.interpolator = LinearInterpolator()
    }
}
