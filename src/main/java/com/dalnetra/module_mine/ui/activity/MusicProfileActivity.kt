/*
 * Shows whether music listening is enabled for the user's current device and offers a button to
 * enable it when it is not. Layout setup runs once in initData, while the device list is fetched
 * again on every onStart. The fetched list is searched for the entry matching curDevice by
 * device_id, and that entry's music state decides whether the status text or the button is shown.
 * A matching entry with music enabled is saved back as the current device.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_util.util.CommonUtil
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.curDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_mine.R
import kotlinx.android.synthetic.main.mine_music_profile.*

@RouterUri(path = ["/user/music/profile"])
class MusicProfileActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.mine_music_profile
    }

    override fun initData(extras: Bundle?) {
        title_bar.setTitle("音乐畅听")
        title_bar.setLeftClickListener { onBackPressed() }
        CommonUtil.setTextViewStyles(card_title)
        CommonUtil.setTextViewStyles(card_status)
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on every start, coming back from the page the button opens fetches the
        // devices again and updates the status.
        getUserDevice()
    }

    private fun getUserDevice() {
        getDevices(
            object : DevicesCallback {
                override fun onSuccess(data: DeviceModel) {
                    // If curDevice is null, or no entry shares its device_id, neither view's
                    // visibility is changed here.
                    curDevice?.let {
                        for (bean in data.user_devices) {
                            if (bean.device_id == it.device_id) {
                                if (bean.music.isEnable()) {
                                    get_card_btn.visibility = View.GONE
                                    card_status.visibility = View.VISIBLE
                                    // Replaces the stored current device with the freshly fetched
                                    // entry, so later reads of curDevice see its enabled music
                                    // state.
                                    saveCurDevice(bean)
                                } else {
                                    get_card_btn.visibility = View.VISIBLE
                                    card_status.visibility = View.GONE
                                    // The listener is set again on each fetch, so a tap opens the
                                    // redirect_url of the latest fetched entry.
                                    get_card_btn.setOnClickListener {
                                        get_card_btn.isClickable = false
                                        RouterJump.toWebIFly(this@MusicProfileActivity, bean.music.redirect_url)
                                        // Re-enable after a short delay to ignore repeated taps
                                        it.postDelayed(object : Runnable {
                                            override fun run() {
                                                it.isClickable = true
                                            }
                                        }, 1000)
                                    }
                                }
                            }
                        }
                    }
                }

            }
        )
    }

}
