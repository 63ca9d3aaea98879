/*
 * Shows the account deletion notice and deletes the account on request. initData sets up the title
 * bar and the delete button, then builds the styled notice from a list of Style entries and
 * renders it with SpannableBuilderUtil.getSSBText. The button opens a confirmation dialog whose
 * left button calls delete. A success reply whose entry is true clears the stored user info, opens
 * the login page and closes this page.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.widget.TextView

import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.dialog.TipsDialog
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.service.XServiceManager
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.api.UserApi
import com.dalnetra.module_mine.upgrade.SpannableBuilderUtil

/**
 * 描述：账号注销页
 */
@RouterUri(path = ["/user/deleteUser"])
class UserDeleteActivity : XActivity<XViewModel>() {

    /**
     * Created on the first tap and reused afterwards, so its title and button texts are set only
     * once.
     */
    private var tipsDialog: TipsDialog? = null

    override fun initLayoutId(): Int {
        return R.layout.user_dalete_activity
    }

    //大字号
    val pxTxtL = 16

    //中字号
    val pxTxtM = 15

    //小字号
    val pxTxtS = 8


    override fun initData(params: Bundle?) {
        findViewById<XTitleBar>(R.id.title_bar).setTitle("账号删除说明")
        // The back arrow goes through onBackPressed, so it behaves like the system back key.
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            showUnbindTips()
        }

        // Each setSSB call appends one Style, and list order is display order. Headings use pxTxtL
        // in white and body text pxTxtM in gray. The lone "\n" entries at pxTxtS act as small
        // blank gaps between sections.
        val list = arrayListOf<SpannableBuilderUtil.Style>().apply {
            setSSB(this, "删除您的帐户\n", "#FFFFFF", pxTxtL)
            setSSB(
                this, "您可以出于任何原因随时请求永久性删除帐户。" +
                        "但请您在删除账户之前了解以下事项。\n", "#A8B0CC", pxTxtM
            )
            setSSB(this, "\n", "#FFFFFF", pxTxtS)

            setSSB(this, "帐户删除后会出现什么情形？\n", "#FFFFFF", pxTxtL)
            setSSB(
                this, "您将无法登录星桥助手app。\n" +
                        "您之前在星桥助手app中的操作记录将会彻底删除。\n" +
                        "其他星桥助手app中的用户将无法通过任何方式搜索到您的信息。\n" +
                        "完成删除后，您将自动退出登录，并回到登录页面。\n" +
                        "若您后续希望重新开通账户，请向产研部门进行协助。\n", "#A8B0CC", pxTxtM
            )
            setSSB(this, "\n", "#FFFFFF", pxTxtS)

            setSSB(this, "在删除帐户前：\n", "#FFFFFF", pxTxtL)
            // This last block has no trailing newline, so the text ends without an empty line.
            setSSB(
                this, "请您确认是否星桥助手app中所有的信息都已经没有任何价值。\n" +
                        "若有数据备份的需要，可以联系产研部门进行备份后再进行删除操作。", "#A8B0CC", pxTxtM
            )
        }

        findViewById<TextView>(R.id.txt_content).text = SpannableBuilderUtil.getSSBText(this, list)

    }

    /**
     * Fills a new Style and appends it to ssbList. Colors are passed as "#RRGGBB" strings.
     */
    private fun setSSB(ssbList: ArrayList<SpannableBuilderUtil.Style>, txt: String, color: String, pxTxt: Int) {
        val style = SpannableBuilderUtil.Style()

        style.txt = txt
        style.color = color
        style.pxTxt = pxTxt

        ssbList.add(style)
    }

    private fun showUnbindTips(
    ) {
        if (tipsDialog != null) {
            tipsDialog?.show()
        } else {
            // The left button is the confirm button and calls delete; the right (cancel) handler
            // does nothing here.
            tipsDialog = TipsDialog(this)
            tipsDialog!!.setOnDialogClick(object : TipsDialog.OnDialogClick {
                override fun onLeftClick() {
                    delete()
                }

                override fun onRightClick() {
                }

            })
            // The texts are set after show() on first creation; setDes(null) passes no
            // description.
            tipsDialog!!.show()
            tipsDialog!!.setTitle("确认删除该账户吗，删除账户后用户信息将会被清空")
            tipsDialog!!.setDes(null)
            tipsDialog!!.setLeftText("确认删除")
            tipsDialog!!.setRightText("取消")
        }
    }


    /**
     * The reply is delivered through observe with viewModel as the owner, and success or error is
     * handled in the callback below.
     */
    fun delete() {
        RequestServer.getInstance().getApiService(UserApi::class.java)
            .deleteUser().observe(viewModel, object :
                SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>) {
                    super.onSuccess(t)
                    // When entry is false nothing happens: the page stays open and no message is
                    // shown.
                    if (t.entry) {
                        // The order is: clear the stored user info, open login, then finish this
                        // page so that back does not return to it.
                        XServiceManager.removeUserInfo()
                        RouterJump.toLogin(this@UserDeleteActivity)
                        finish()
                    }
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    super.onError(e)
                    // Falls back to an empty string when the error has no message.
                    showToast(e.message ?: "")
                }

            })
    }
}
