/*
 * Supplies a pull-down header for a SmartRefreshLayout that shows a status title and an animated
 * image. Building the image controller registers a listener that stores the decoded animation in
 * progressAnim. Each state change then starts that animation and picks a title from the shared
 * strings. Finishing shows a success or failure title and stops the animation one second later.
 * Auto-play is off, so the image stays still until the first state change.
 */
package com.dalnetra.module_base.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.dalnetra.module_base.R;

/**
 * 自定义顶部刷新的View
 */
public class MyHeaderView extends InternalAbstract {


    /**
     * Stays null until Fresco reports the final image, so the start and stop helpers check it
     * first.
     */
    private Animatable progressAnim; // 进度条动画

    /**
     * These texts are static and not final, so assigning one changes the title for every header
     * instance.
     */
    public static String REFRESH_HEADER_PULLING = "下拉加在历史记录";
    public static String REFRESH_HEADER_RELEASE = "释放立即加载";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_FINISH = "加载成功";
    public static String REFRESH_HEADER_FAILED = "加载失败";

    private TextView mTitleText;
    private SimpleDraweeView ivLoading;

    public MyHeaderView(Context context) {
        this(context, null);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.refresh_header, this);
        mTitleText = view.findViewById(R.id.tv_title);
        //gif控件
        initGif(view);
    }

    private void initGif(View view) {
        //gif控件
        ivLoading = view.findViewById(R.id.iv_loading);
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.gif_loading))
                .build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(false);
        BaseControllerListener baseControllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Fresco passes null here when the image has no animation, and the helpers then do
                // nothing.
                progressAnim = animatable;
            }
        };
        controller.setControllerListener(baseControllerListener);
        ivLoading.setController(controller.build());
    }

    /**
     * 开启进度条动画
     */
    private void startAnim() {
        // Skipping an animation that is already running makes the repeated calls from each state
        // change harmless.
        if (progressAnim != null && !progressAnim.isRunning()) {
            progressAnim.start();
        }
    }

    /**
     * 停止进度条动画
     */
    private void stopAnim() {
        if (progressAnim != null) {
            progressAnim.stop();
        }
    }


    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (success) {
            mTitleText.setText(REFRESH_HEADER_FINISH);
        } else {
            mTitleText.setText(REFRESH_HEADER_FAILED);
        }
        super.onFinish(refreshLayout, success);
        // The stop is posted 1000 ms later, so the image keeps moving while the finish title is
        // shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        }, 1000);
        // SmartRefreshLayout treats this return value as the milliseconds to keep the finished
        // header showing before it closes, so it closes 500 ms before the posted stop runs.
        return 500;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Runs before the switch, so every new state, None included, starts the animation.
        startAnim();
        switch (newState) {
            // None and any state not listed below leave the current title unchanged.
            case None:

                break;
            case PullDownToRefresh:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case Refreshing:
                mTitleText.setText(REFRESH_HEADER_LOADING);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(REFRESH_HEADER_RELEASE);
                break;
        }
    }


}
