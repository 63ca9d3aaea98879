/*
 * Base screen for the app's activities: it fixes portrait orientation, makes the status bar
 * transparent, plays slide transitions on entry and exit, and resolves its view model through Koin
 * from its own generic argument. It owns one lazily created loading dialog and shows success,
 * error and plain toasts. Every toast first dismisses the loading dialog. The dialog is also
 * dismissed in onStop and onDestroy, so it is closed whenever the screen stops or is destroyed.
 */
package com.dalnetra.module_base.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.dalnetra.lib_live.BaseViewModel
import com.dalnetra.lib_util.statusbar.StatusBarUtil
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.module_base.R
import com.dalnetra.module_base.dialog.LoadDialog
import com.dalnetra.module_base.tracker.TrackerActivity

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ext.android.getViewModel

@Suppress("UNCHECKED_CAST")
abstract class XActivity<VM : BaseViewModel> : TrackerActivity<VM>() {
    protected var mContext: Context? = null
    
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the field is already non-null for the rest of
        // creation.
        mContext = this
        super.onCreate(savedInstanceState)
        inAnim()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtil.transparencyBar(this, 0)
    }
    
    override fun initViewModel(): VM {
        // Takes the first type argument of the first listed supertype, so the concrete class must
        // name XActivity first with a concrete view model, as in class LoginActivity :
        // XActivity<LoginViewModel>(). A further subclass with no type argument of its own, or an
        // interface listed first, makes the index, the !! or the cast throw.
        val viewModelClass =
            (this::class.supertypes.first().arguments[0].type!!.classifier!!) as KClass<VM>
        return this.getViewModel(viewModelClass)
    }
    
    override fun onResume() {
        super.onResume()
    }
    
    /**
     * 获取颜色值
     *
     * @param color color
     * @return 颜色值
     */
    protected fun getColorValue(@ColorRes color: Int): Int {
        return ContextCompat.getColor(this, color)
    }
    
    override fun onStart() {
        super.onStart()
    }
    
    override fun onStop() {
        hideProgressDialog()
        super.onStop()
    }
    
    override fun onDestroy() {
        hideProgressDialog()
        super.onDestroy()
    }
    
    override fun showProgressDialog() {
        showProgressDialog("")
    }
    
    override fun showProgressDialog(text: String) {
        // A finishing activity can no longer reliably show a window, so the request is dropped.
        if (isFinishing) return
        // The dialog is built once and reused; later calls show the same instance with the new
        // text.
        if (loadDialog == null) loadDialog = LoadDialog(this)
        loadDialog?.showLoading(text)
    }
    
    override fun hideProgressDialog() {
        loadDialog?.run {
            if (isShowing) dismiss()
        }
    }
    
    override fun showSuccess(txt: String) {
        hideProgressDialog()
        ToastUtil.showAtCenter(this, txt, R.drawable.jg_hud_success)
    }
    
    override fun showError(txt: String) {
        hideProgressDialog()
        ToastUtil.showAtCenter(this, txt, R.drawable.jg_hud_error)
    }
    
    fun onRefresh() {}
    
    override fun showToast(s: String) {
        hideProgressDialog()
        ToastUtil.show(this, s)
    }
    
    override fun finish() {
        super.finish()
        outAnim()
    }
    
    open fun inAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    
    open fun outAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
    
    
    private var loadDialog: LoadDialog? = null
    
    interface OnListenerTitleBar {
        fun onClickLeft(view: View?)
        fun onClickRight(view: View?)
        fun onClickRightImage(view: View?)
    }
}
