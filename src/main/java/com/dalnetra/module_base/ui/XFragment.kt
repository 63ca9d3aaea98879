/*
 * Base fragment that forwards each lifecycle and visibility callback to an ImmersionProxy built on
 * this ImmersionOwner, and resolves its view model through Koin from its generic argument. It does
 * not own a loading dialog: show and hide go to the host activity, which must be an XActivity, and
 * are skipped while the fragment is detached. Success and error toasts go through the host
 * activity and then close the dialog.
 */
package com.dalnetra.module_base.ui

import android.content.res.Configuration
import android.os.Bundle

import com.gyf.immersionbar.components.ImmersionOwner
import com.gyf.immersionbar.components.ImmersionProxy
import com.dalnetra.lib_live.BaseViewModel
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.module_base.R
import com.dalnetra.module_base.tracker.TrackerFragment

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ext.android.getViewModel

@Suppress("UNCHECKED_CAST")
abstract class XFragment<VM : BaseViewModel> : TrackerFragment<VM>(),  ImmersionOwner {
    private val mImmersionProxy = ImmersionProxy(this)
    
    override fun hideProgressDialog() {
        // Context is null before attach and after detach, so the call is skipped then; when
        // attached, the cast fails unless the host is an XActivity.
        if (context == null) {
            return
        }
        (context as XActivity<*>).hideProgressDialog()
    }
    
    
    override fun showProgressDialog() {
        showProgressDialog("")
    }
    
    override fun showProgressDialog(title: String) {
        if (context == null) {
            return
        }
        (context as XActivity<*>).showProgressDialog(title)
    }
    
    override fun initViewModel(): VM {
        val viewModelClass =
            (this::class.supertypes.first().arguments[0].type!!.classifier!!) as KClass<VM>
        return this.getViewModel(viewModelClass)
    }
    
    override fun showSuccess(txt: String) {
        ToastUtil.showAtCenter(activity, txt, R.drawable.jg_hud_success)
        hideProgressDialog()
    }
    
    fun showErrorToast(txt: String?) {
        ToastUtil.showAtCenter(activity, txt, R.drawable.jg_hud_error)
        hideProgressDialog()
    }
    
    fun onRefresh() {}
    
    /******************************    ImmersionBar     *************************************/
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mImmersionProxy.setUserVisibleHint(isVisibleToUser)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImmersionProxy.onCreate(savedInstanceState)
    }
    
    override fun initImmersionBar() {
        if (activity == null) {
            return
        }
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mImmersionProxy.onActivityCreated(savedInstanceState)
    }
    
    override fun onResume() {
        super.onResume()
        mImmersionProxy.onResume()
    }
    
    
    override fun onPause() {
        super.onPause()
        mImmersionProxy.onPause()
    }
    
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mImmersionProxy.onHiddenChanged(hidden)
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mImmersionProxy.onConfigurationChanged(newConfig)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        mImmersionProxy.onDestroy()
    }
    
    
    /**
     * Keeps immersion handling on for every subclass; the empty lazy-load and visibility hooks
     * below are left for subclasses to override.
     */
    override fun immersionBarEnabled(): Boolean = true
    
    override fun onInvisible() {}
    
    override fun onLazyAfterView() {}
    
    override fun onLazyBeforeView() {}
    
    override fun onVisible() {}
}
