/*
 * Supplies a load-more footer for a SmartRefreshLayout: the constructor chain inflates a layout
 * into this view, sets a fixed title and attaches a looping animated image that Fresco plays once
 * it loads. Callers can change the title through setTitle at any time, and finishing is passed
 * straight to the base class.
 */
package com.dalnetra.module_base.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.dalnetra.module_base.R;

/**
 * 自定义底部刷新的View
 */
public class MyFooterView extends InternalAbstract {

    private TextView mTitleText;
    private SimpleDraweeView ivLoading;

    public MyFooterView(Context context) {
        this(context, null);
    }

    public MyFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout as a child, so the lookups below
        // search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.refresh_footer, this);
        mTitleText = view.findViewById(R.id.tv_title);
        mTitleText.setVisibility(VISIBLE);// 显示标题
        initGif(view);
        mTitleText.setText("加载中");
    }

    private void initGif(View view) {
        //gif控件
        ivLoading = view.findViewById(R.id.iv_loading);
        // A res URI whose path is the drawable's integer id makes Fresco load a bundled resource
        // instead of a network image.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.gif_loading))
                .build();
        // Auto-play starts the animation as soon as it is decoded, and this class keeps no handle
        // to it.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        ivLoading.setController(controller);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        return super.onFinish(refreshLayout, success);
    }

    /**
     * 更新刷新信息
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

}
