/*
 * Fragment base that inflates initLayoutId in onCreateView. Once the view exists, it builds the
 * ViewModel, injects the fragment as the lifecycle owner and observer, and then runs initData with
 * the arguments, initView with the root view, and initViewObservable. showError hides the progress
 * dialog and then shows the text as a toast.
 */
package com.dalnetra.lib_live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalnetra.lib_util.toast.ToastUtil;

/**
 * Fragment 基类：视图创建后 ViewModel、参数、视图、观察者依次初始化
 */
public abstract class LiveFragment<VM extends BaseViewModel> extends Fragment {
    protected VM viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, so initViewModel is called again whenever the view is
        // recreated, for example on return from the back stack.
        viewModel = initViewModel();
        // The fragment itself, not its view's lifecycle owner, is injected and observed.
        viewModel.injectLifecycle(this);
        getLifecycle().addObserver(viewModel);
        // getArguments is null for a fragment created without arguments, and initData receives
        // that null.
        initData(getArguments());
        initView(view);
        initViewObservable();
    }

    public abstract int initLayoutId();

    public abstract VM initViewModel();

    public void initData(Bundle params) {
    }

    public void initView(View view) {
    }

    public void initViewObservable() {
    }

    public <T extends View> T findViewById(int id) {
        // requireView throws IllegalStateException before onCreateView has returned a view and
        // after the view is destroyed.
        return requireView().findViewById(id);
    }

    public abstract void showProgressDialog();

    public abstract void showProgressDialog(String title);

    public abstract void hideProgressDialog();

    public abstract void showSuccess(String txt);

    public void showError(String txt) {
        // Hides the dialog first; ToastUtil shows nothing when getContext is null, as it is after
        // the fragment is detached.
        hideProgressDialog();
        ToastUtil.show(getContext(), txt);
    }
}
