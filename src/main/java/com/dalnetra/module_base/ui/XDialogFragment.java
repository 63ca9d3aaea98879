/*
 * Base dialog fragment that builds its dialog through the subclass's createDialog, binds views
 * with ButterKnife and attaches a lifecycle-bound XViewModel. The context is captured on attach
 * and returned by getContext, so it is null before attach. Showing and dismissing both use
 * state-loss-tolerant commits. One LoadDialog is created lazily and reused for progress display.
 */
package com.dalnetra.module_base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_util.util.ReflectUtil;
import com.dalnetra.module_base.dialog.LoadDialog;

import java.lang.reflect.Field;

public abstract class XDialogFragment extends DialogFragment {
    protected Context mContext;
    private LoadDialog loadDialog;
    protected XViewModel viewModel;

    /**
     * Returns the context stored on attach rather than the host's, so a subclass overriding
     * onCurrentAttach decides what is returned here.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    public XViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // createDialog must return a dialog whose content already holds the views ButterKnife
        // binds, because binding runs right after it.
        Dialog dialog = createDialog();
        //绑定butterknife
        ButterKnife.bind(this,dialog);
        //初始化VM
        viewModel = new XViewModel();
        // A new view model is made on each dialog build and observes this fragment's lifecycle, so
        // it exists by the time initActivityCreated runs.
        getLifecycle().addObserver(viewModel);
        viewModel.injectLifecycle(this);

        return dialog;
    }

    protected abstract Dialog createDialog();

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The framework can call both attach overloads; the version split lets only one of them
        // call onCurrentAttach per API level, while the other just stores the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onCurrentAttach(context);
        } else {
            mContext = context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onCurrentAttach(context);
        } else {
            mContext = context;
        }
    }


    protected void onCurrentAttach(Context context) {
        mContext = context;
    }

    protected abstract void initActivityCreated(Bundle savedInstanceState);

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void showProgressDialog(){
        showProgressDialog("");
    }

    public void showProgressDialog(String progressText){
        // Nothing is shown once the fragment has no activity (after a late callback, say), for a
        // finishing activity or for a detached fragment.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()){
            return;
        }
        // Created once and reused for later calls; hideProgressDialog works on this same instance
        // and does nothing if it was never created.
        if (loadDialog == null) {
            loadDialog = new LoadDialog(getActivity());
        }
        loadDialog.showLoading(progressText);
    }

    public void hideProgressDialog(){
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        //先判断是否被add过
        Fragment oldFragment = manager.findFragmentByTag(tag);
        // Any fragment under the same tag must be an XDialogFragment because it is cast; it is
        // dismissed so the new dialog does not stack on an old one.
        if (oldFragment != null) {
            //有旧的引用，先删除旧的fragment的引用
            XDialogFragment oldDialog = (XDialogFragment) oldFragment;
            oldDialog.dismissAllowingStateLoss();
        }

        try {
            // Sets DialogFragment's private dismissed and shown-by-me flags as its own show()
            // would, since this override adds the fragment directly. A missing field is skipped
            // and an access failure is only printed.
            Field dismissed = ReflectUtil.getField(DialogFragment.class,"mDismissed");
            if (dismissed != null) {
                dismissed.set(this, false);
            }

            Field shownByMe = ReflectUtil.getField(DialogFragment.class,"mShownByMe");
            if (shownByMe != null) {
                shownByMe.set(this, true);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        ft.add(this, tag);
        // Allowing state loss lets the dialog be shown even after the host has saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Routes every dismiss through the state-loss-tolerant variant, so dismissing after state
        // is saved does not throw.
        super.dismissAllowingStateLoss();
    }
}
