/*
 * Rotates its image in 30-degree steps while attached to a window. start builds the stepping
 * runnable, attaching posts it and turns on repeating, detaching turns repeating off, and onDraw
 * applies the current angle. start must be called before attachment so the runnable exists when it
 * is posted.
 */
package com.dalnetra.module_base.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SpinView extends ImageView {
    private float mRotateDegrees;
    private boolean mNeedToUpdateView;
    private Runnable mUpdateViewRunnable;
    private int mFrameTime;

    public SpinView(Context context) {
        super(context);
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(float speedPercent) {
        // Because 1000 / 12 is integer division giving 83, a speed of 1.0 waits 83 ms per step and
        // turns once in about a second, while 2.0 waits 41 ms.
        mFrameTime = (int) (1000 / 12 / speedPercent);
        mUpdateViewRunnable = new Runnable() {
            @Override
            public void run() {
                mRotateDegrees += 30;
                // Keeps the angle between 0 and 330.
                mRotateDegrees = mRotateDegrees < 360 ? mRotateDegrees : mRotateDegrees - 360;
                invalidate();
                if (mNeedToUpdateView) {
                    postDelayed(this, mFrameTime);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNeedToUpdateView = true;
        this.post(mUpdateViewRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // An already queued run still happens once, but it does not post itself again.
        mNeedToUpdateView = false;
        super.onDetachedFromWindow();
    }
}
