/*
 * Shows what a smart speaker is playing and sends it playback commands. Song data arrives from
 * three places: the extras read in initData, state responses from IFlyHome, and
 * "event_music_status_change" bus events. Each of these feeds updateMusic, which fills the views,
 * sets the play button and drives a rotating cover animation. Every command reads the device id
 * saved under "device_id" in SPUtils. Responses go to parseResult (state and volume) or parseError
 * (transport commands). preModel remembers the last song so updateMusic can tell whether the song
 * changed.
 */
package com.dalnetra.module_music.ui.activity

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_image.ImageLoader
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.model.MusicData
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.IFlyErrorModel
import com.dalnetra.module_music.ui.dialog.MusicSongsBottomFragment

import retrofit2.Call
import retrofit2.Response

@RouterUri(path = ["/music/control"])
class MusicControlActivity : XActivity<XViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.module_music_activiy_control
    }

    /**
     * Created in initAnim and set to null in onDestroy; every use goes through a safe call, so
     * starts and pauses do nothing while it is null.
     */
    private var rotateAnim: ObjectAnimator? = null
    /**
     * Created on the first play-list tap and reused, so later taps show the same sheet instance.
     */
    var fragment: MusicSongsBottomFragment? = null
    /**
     * Last model given to updateMusic; its music id decides whether the rotation restarts or just
     * resumes.
     */
    private var preModel: MusicData? = null

    override fun initViewObservable() {
        super.initViewObservable()
        // observeForever is not tied to the lifecycle, so events arrive even while the activity is
        // stopped; onDestroy must remove this observer or it keeps the activity referenced.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java)
                .observeForever(observer)
        // Lifecycle-bound; the title's selected state switches the device_status_selector drawable
        // set up in initView.
        LiveEventBus.get("event_device_status_change", DeviceStatusBean::class.java)
                .observe(this, object : Observer<DeviceStatusBean> {
                    override fun onChanged(bean: DeviceStatusBean) {
                        val title = findViewById<XTitleBar>(R.id.title_bar).title
                        title?.isSelected = bean.onLine
                        if (!bean.onLine) {
                            ToastUtil.show(this@MusicControlActivity, "设备离线，请重新连接~")
                        }
                    }
                })
    }

    private val observer = object : Observer<MusicStatusBean?> {
        override fun onChanged(bean: MusicStatusBean?) {
            // A null bean gives updateMusic(null, false), which keeps the shown song but deselects
            // the play button and pauses the rotation; playing counts only when it is exactly
            // true.
            updateMusic(bean?.data,bean?.data?.music_player?.playing == true)
        }
    }

    override fun onResume() {
        super.onResume()
        startIflyosService(this@MusicControlActivity)
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        // Missing extras fall back to empty strings and false.
        mediaId = params?.getString("mediaId") ?: ""
        groupId = params?.getString("groupId") ?: ""
        needRefresh = params?.getBoolean("needRefresh") ?: false
        // Null when absent; an extra of another type throws ClassCastException at this cast.
        music = params?.getSerializable("music") as MusicData?
        if (needRefresh || groupId.isEmpty()) {
            getMusicControlState()
        }
        initAnim()
        // A song handed in is shown at once; a state request, if made, replaces it.
        music?.let { updateMusic(it, it.music_player?.playing == true) }
    }

    /**
     * A null model leaves the image, texts and volume untouched but still updates the play button
     * and animation.
     */
    private fun updateMusic(model: MusicData?, isPlaying: Boolean) {
        if (model != null) {
            ImageLoader.with(this@MusicControlActivity)
                    .source(model.music?.image ?: "")
                    .placeholder(R.drawable.music_control_default)
                    .target(findViewById<ImageView>(R.id.iv_image))
                    .isCircle()
                    .build()
                    .show()
            findViewById<TextView>(R.id.tv_name).text = model.music?.name ?: ""
            // Hidden when the name is null or empty, so no blank line is left.
            findViewById<TextView>(R.id.tv_name).isVisible = model.music?.name?.isNotEmpty() == true
            findViewById<TextView>(R.id.tv_artist).text = model.music?.artist ?: ""
            findViewById<TextView>(R.id.tv_artist).isVisible = model.music?.artist?.isNotEmpty() == true
            findViewById<TextView>(R.id.tv_from).text = model.music?.source_description ?: ""
            // A missing volume moves the bar to 0.
            findViewById<SeekBar>(R.id.sb_volume).progress = model.speaker?.volume ?: 0
        }
        findViewById<ImageView>(R.id.iv_control).isSelected = isPlaying
        if (isPlaying) {
            // Restart only when the song id differs. For example, preModel id A and model id B
            // gives true, and the cover spins again from 0°. The same id gives false, so a paused
            // spin continues. preModel null with a song that has an id also counts as a change.
            startAnim(preModel?.music?.id != model?.music?.id)
        } else {
            stopAnim()
        }
        // Stored even when null, so the next song is compared against null and restarts the spin.
        preModel = model
    }

    override fun initView() {
        super.initView()
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        var curDevice: DeviceModel.DeviceBean? = getCurDevice()
        findViewById<XTitleBar>(R.id.title_bar)
                .setTitle(curDevice?.alias ?: "")
        // Anything but the exact string "offline", including a missing device, is treated as
        // online.
        var isOnline = !("offline".equals(curDevice?.status))
        findViewById<XTitleBar>(R.id.title_bar).title?.apply {
            setTextColor(Color.parseColor("#A8B0CC"))
            maxWidth = resources.getDimension(R.dimen.qb_px_474).toInt()
            setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@MusicControlActivity, R.drawable.device_status_selector), null, null, null)
            compoundDrawablePadding = resources.getDimension(R.dimen.qb_px_15).toInt()
            isSelected = isOnline
        }
        findViewById<View?>(R.id.iv_play_list).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Each control button is disabled for 1000 ms after a tap, which throttles
                    // repeated requests; postDelayed runs on the view itself.
                    isClickable = false
                    if (fragment == null) {
                        // groupId is captured only when the sheet is first created.
                        fragment = MusicSongsBottomFragment.newInstance(groupId)
                    }
                    fragment?.run {
                        show(supportFragmentManager, "MusicSongsBottomSheetFragment")
                    }
                    postDelayed({ isClickable = true }, 1000)
                }
            })
        }
        findViewById<SeekBar>(R.id.sb_volume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The volume is sent once the drag ends, not on every progress step; the reply goes
            // through parseResult, so returned state redraws the screen.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.run {
                    musicControlSetVolume(progress)
                }
            }
        })
        findViewById<View?>(R.id.iv_control_previous).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isClickable = false
                    musicControlPrevious()
                    postDelayed({ isClickable = true }, 1000)
                }
            })
        }
        findViewById<View?>(R.id.iv_control).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isClickable = false
                    // isSelected mirrors the last isPlaying given to updateMusic. The tap changes
                    // nothing here, so the button's look changes only when updateMusic runs again.
                    findViewById<ImageView>(R.id.iv_control).run {
                        if (isSelected) {
                            musicControlStop()
                        } else {
                            musicControlResume()
                        }
                    }
                    postDelayed({ isClickable = true }, 1000)
                }
            })
        }
        findViewById<View?>(R.id.iv_control_next).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isClickable = false
                    musicControlNext()
                    postDelayed({ isClickable = true }, 1000)
                }
            })
        }
    }

    private var mediaId: String = ""
    private var needRefresh: Boolean = false
    private var music: MusicData? = null
    /**
     * Passed to the song list sheet; an empty value also triggers the state request in initData.
     */
    private var groupId: String = ""


    /**
     * One full turn takes 20 s at a constant speed and repeats without end.
     */
    private fun initAnim() {
        //播放的动画
        rotateAnim = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.iv_image),
                "rotation",
                0f,
                360f
        )
        rotateAnim?.apply {
            duration = 20000
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            //设置加速器
        }

    }

    /**
     * needRestart:动画重新指定时间再播
     */
    private fun startAnim(needRestart: Boolean) {
        rotateAnim?.apply {
            // start() restarts from the first frame even while running, which resets the cover for
            // a new song.
            if (needRestart) {
                start()
            } else {
                // For the same song, a paused spin resumes, one never started starts, and a
                // running spin is left alone.
                if (isPaused) {
                    resume()
                } else if (!isStarted) {
                    start()
                }
            }
        }
    }

    private fun stopAnim() {
        rotateAnim?.apply {
            // pause keeps the current angle, so a later resume continues from it.
            pause()
        }
    }

    /**
     * 解析音箱播放结果
     */
    private fun parseResult(it: Response<String?>) {
        if (it.isSuccessful) {
            // Gson returns null for a null body, so an empty success changes nothing.
            var model: MusicData? = Gson().fromJson(it.body(), MusicData::class.java)
            if (model != null) {
                updateMusic(model,model.music_player?.playing == true)
            }
        } else {
            // A failed call shows the message from the error body; an unparsable or missing body
            // shows nothing.
            val error = Gson().fromJson(it.errorBody()?.string(), IFlyErrorModel::class.java)
            error?.apply {
                ToastUtil.show(this@MusicControlActivity, message)
            }
        }
    }

    /**
     * 解析控制错误
     */
    private fun parseError(it: Response<String?>) {
        // Successful transport commands change nothing here; the screen updates only when a later
        // state arrives through updateMusic.
        if (!it.isSuccessful) {
            val error = Gson().fromJson(it.errorBody()?.string(), IFlyErrorModel::class.java)
            error?.apply {
                ToastUtil.show(this@MusicControlActivity, message)
            }
        }
    }

    private fun getMusicControlState() {
        // An unsaved device id is sent as an empty string.
        IFlyHome.getMusicControlState(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseResult(response)
            }

            // Network failures are dropped with no toast or screen change, here and in every
            // command below.
            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    fun musicControlStop() {
        // The same pattern applies to stop, resume, previous and next: send the command for the
        // saved device and report only error replies.
        IFlyHome.musicControlStop(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseError(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    fun musicControlResume() {
        IFlyHome.musicControlResume(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseError(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    fun musicControlPrevious() {
        IFlyHome.musicControlPrevious(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseError(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    fun musicControlNext() {
        IFlyHome.musicControlNext(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseError(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    private fun musicControlSetVolume(progress: Int) {
        IFlyHome.musicControlSetVolume(SPUtils.getData("device_id", ""), progress, object : ResponseCallback {
            override fun onResponse(response: Response<String?>) {
                parseResult(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and clearing the animator makes any later updateMusic call a no-op for the
        // spin.
        rotateAnim?.cancel()
        rotateAnim = null
        // Pairs with observeForever in initViewObservable; lifecycle-bound observers need no
        // removal.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).removeObserver(observer)
    }
}
