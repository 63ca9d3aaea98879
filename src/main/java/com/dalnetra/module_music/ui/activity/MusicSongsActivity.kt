/*
 * Hosts a MusicSongsFragment for a group id taken from the launch bundle, under a titled bar whose
 * left button goes back, plus a floating MusicView that mirrors playback. Playback state comes in
 * two ways: a one-time query when the view is set up, and a forever observer on the
 * "event_music_status_change" bus channel. Both paths end in updateMusicStatus. The observer is
 * registered in initViewObservable and removed in onDestroy, and onResume calls startIflyosService
 * every time the screen comes back.
 */
package com.dalnetra.module_music.ui.activity

import android.os.Bundle

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.MusicStatusListener
import com.dalnetra.module_base.utils.getMusicStatus
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.MusicView
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_music.R
import com.dalnetra.module_music.ui.fragment.MusicSongsFragment

@RouterUri(path = ["/music/song"])
class MusicSongsActivity : XActivity<XViewModel>() {

    /**
     * Stays "" when the bundle or its "groupId" entry is missing, and that value is passed to the
     * fragment as it is.
     */
    private var groupId = ""

    override fun initLayoutId(): Int = R.layout.module_music_activiy_songs

    override fun initData(params: Bundle?) {
        super.initData(params)

        // The nested ?.let keeps the default instead of assigning null when the key is absent.
        params?.let { bundle -> bundle.getString("groupId")?.let { groupId = it } }

        supportFragmentManager.beginTransaction().also {
            it.add(R.id.fl_container, MusicSongsFragment.newInstance(groupId, true))
            // commitAllowingStateLoss lets the add go through even after state was saved, though
            // such a commit may then be lost on restore.
            it.commitAllowingStateLoss()
        }
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // observeForever is not bound to the lifecycle, so the matching removeObserver in
        // onDestroy is what stops updates reaching a destroyed activity.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).observeForever(observer)
    }

    override fun initView() {
        super.initView()
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }
        findViewById<XTitleBar>(R.id.title_bar).setTitle("歌单")

        // Resolves to the private no-argument overload below, which wraps the shared query in a
        // listener.
        getMusicStatus()
        findViewById<MusicView>(R.id.frame_music).setOnClickListener {
            // Block repeated clicks for a short while
            it.isClickable = false

            val bundle = Bundle()
            XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/music/control"), bundle)

            // Re-enables the widget 1000 ms later, so taps inside that window are ignored.
            it.postDelayed({ it.isClickable = true }, 1000)
        }
        // Starts with an empty image until a status result supplies the cover.
        findViewById<MusicView>(R.id.frame_music).setImage("")
    }

    override fun onResume() {
        super.onResume()
        startIflyosService(this)
    }

    private fun getMusicStatus() {
        // The argument list picks the imported top-level function, not this method. Only success
        // is handled, so if no result arrives the widget keeps its initial state.
        getMusicStatus(object : MusicStatusListener {
            override fun success(bean: MusicStatusBean) {
                updateMusicStatus(bean)
            }
        })
    }

    private fun updateMusicStatus(bean: MusicStatusBean) {
        // The widget is shown only when both data and data.music exist; then isPlaying picks start
        // or stop, and otherwise it is hidden.
        if (bean.data != null && bean.data?.music != null) {
            findViewById<MusicView>(R.id.frame_music).setImage(bean.data?.music?.image)
            findViewById<MusicView>(R.id.frame_music).show()
            if (bean.isPlaying) {
                findViewById<MusicView>(R.id.frame_music).start()
            } else {
                findViewById<MusicView>(R.id.frame_music).stop()
            }
        } else {
            findViewById<MusicView>(R.id.frame_music).hide()
        }
    }

    private var observer = object : Observer<MusicStatusBean> {
        override fun onChanged(bean: MusicStatusBean) {
            updateMusicStatus(bean)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).removeObserver(observer)
    }
}
