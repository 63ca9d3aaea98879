/*
 * Activity base whose onCreate sets the layout, builds the ViewModel, injects this activity as its
 * lifecycle owner and observer, and then calls initData with the intent extras, initView and
 * initViewObservable, in that order. Subclasses supply the layout id, the ViewModel and the dialog
 * and toast display methods.
 */
package com.dalnetra.lib_live;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类：布局、ViewModel、参数、视图、观察者依次初始化
 */
public abstract class LiveActivity<VM extends BaseViewModel> extends AppCompatActivity {
    protected VM viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so that initView can find its views.
        setContentView(initLayoutId());
        viewModel = initViewModel();
        // The owner is injected before any hook runs, so initData and later steps can already tie
        // work to this page.
        viewModel.injectLifecycle(this);
        getLifecycle().addObserver(viewModel);
        // The extras are read before initView, which may already use them.
        initData(getIntent().getExtras());
        initView();
        initViewObservable();
    }

    public abstract int initLayoutId();

    public abstract VM initViewModel();

    public void initData(Bundle params) {
    }

    public void initView() {
    }

    public void initViewObservable() {
    }

    public abstract void showProgressDialog();

    public abstract void showProgressDialog(String text);

    public abstract void hideProgressDialog();

    public abstract void showSuccess(String txt);

    public abstract void showError(String txt);

    public abstract void showToast(String s);
}
