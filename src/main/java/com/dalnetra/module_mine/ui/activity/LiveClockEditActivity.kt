/*
 * Lets the user edit one live-stream reminder, which arrives as a LiveClockDetail with its list
 * position in the launch bundle. The edit dialogs write straight into that one clockDetail object
 * and refresh the matching label. The commit button sends the object's current values to
 * LiveClockViewModel.updateLiveClock. The outcome comes back through updateLiveClockResult: on
 * success the edited detail is posted on LiveEventBus and the page closes; on failure it stays
 * open.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_image.fresco.library.FrescoImageView
import com.dalnetra.lib_image.fresco.util.FrescoHelper
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.model.LiveClockOperationResult
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.ui.dialog.LiveClockAdvanceRemindTimeDialog
import com.dalnetra.module_mine.ui.dialog.LiveClockSelectFrequencyDialog
import com.dalnetra.module_mine.viewmodel.LiveClockViewModel

import java.text.SimpleDateFormat

/**
 * 直播闹钟编辑页面
 */
@RouterUri(path = ["/user/liveClock/edit"])
class LiveClockEditActivity : XActivity<LiveClockViewModel>() {

    /**
     * The one editable copy of the reminder. The dialog listeners change it in place, and both
     * updateLiveClock and the success event read from it, so edits reach the server and the event
     * without any copying.
     */
    private var clockDetail: LiveClockDetail? = null
    /**
     * List position from the launch bundle. It is passed unchanged to the view model with each
     * update.
     */
    private var curPosition: Int? = null
    /**
     * Created on the first click only, then reused for later opens.
     */
    private var selectFrequencyDialog: LiveClockSelectFrequencyDialog? = null
    private var selectAdvanceTimeDialog: LiveClockAdvanceRemindTimeDialog? = null

    override fun initLayoutId(): Int {
        return R.layout.mine_live_clock_edit
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        // The views are filled only when a detail is present; otherwise the layout's default texts
        // remain.
        clockDetail = params?.getSerializable("clockDetail") as LiveClockDetail
        curPosition = params?.getInt("position")
        clockDetail?.let {
            initViewByClockDetail(it)
        }
    }

    private fun initViewByClockDetail(clockDetail: LiveClockDetail) {
        val ivLiveCover: FrescoImageView = findViewById(R.id.fiv_live_cover)
        FrescoHelper.loadFrescoImage(ivLiveCover, clockDetail.coverImageUrl,
            R.drawable.icon_live_clock_player_default, resources.getDimension(R.dimen.qb_px_8).toInt(),false)

        val tvFrequency: TextView = findViewById(R.id.tv_clock_frequency)
        // Frequency label, e.g. remindFrequencyType 5 and remindTime 3 give "每5分钟，3次".
        tvFrequency.text = "每" + clockDetail.remindFrequencyType + "分钟，" + clockDetail.remindTime + "次"

        // With a null advanceRemindTime the label keeps its layout text. A value above zero, e.g.
        // 10, gives "开播前10分钟提醒"; zero or less gives the start-of-live text.
        if (clockDetail.advanceRemindTime != null) {
            if (clockDetail.advanceRemindTime!! > 0) {
                val tvRemindClockTime: TextView = findViewById(R.id.tv_remind_clock_time)
                tvRemindClockTime.text =
                    "开播前" + clockDetail.advanceRemindTime + "分钟提醒"
            } else {
                val tvRemindClockTime: TextView = findViewById(R.id.tv_remind_clock_time)
                tvRemindClockTime.text =
                    "直播开始时提醒"
            }
        }

        val tvLiveAnchorInfo: TextView = findViewById(R.id.tv_live_anchor_info)
        tvLiveAnchorInfo.text = clockDetail.player + " · " + clockDetail.livePlatformDesc

        // Formats startTime with the device's default locale and time zone, e.g. "2024年03月05日
        // 20:00开播".
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm开播")
        val tvLiveStartTime: TextView = findViewById(R.id.tv_live_start_time)
        tvLiveStartTime.text = sdf.format(clockDetail.startTime)
    }

    override fun initView() {
        super.initView()
        val titleBar: XTitleBar = findViewById(R.id.title_bar)
        titleBar.setTitle("提醒设置")
        titleBar.setLeftClickListener {
            onBackPressed()
        }
        val layoutFrequency: RelativeLayout = findViewById(R.id.rel_clock_frequency)
        //防止多次点击触发多次事件
        layoutFrequency.setOnClickListener { v ->
            v.isClickable = false
            showRemindDurationAndFrequencyDialog()
            v.postDelayed({
                v.isClickable = true
            }, 1000)
        }
        val btnCommit: TextView = findViewById(R.id.commit_btn)
        //防止多次点击触发多次事件
        btnCommit.setOnClickListener { v ->
            v.isClickable = false
            // The result arrives later through updateObserver, not from this call.
            updateLiveClock()
            v.postDelayed({
                v.isClickable = true
            }, 1000)
        }
        val layoutRemindTime: RelativeLayout = findViewById(R.id.rel_remind_time)
        //防止多次点击触发多次事件
        layoutRemindTime.setOnClickListener { v ->
            v.isClickable = false
            showAdvanceRemindTimeDialog()
            v.postDelayed({
                v.isClickable = true
            }, 1000)
        }
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // Tied to this activity's lifecycle, so results are not delivered after the page is
        // destroyed. updateObserver is a property initializer and is already set when this runs.
        viewModel.updateLiveClockResult.observe(this, updateObserver)
    }

    private val updateObserver = object : Observer<LiveClockOperationResult> {
        override fun onChanged(result: LiveClockOperationResult) {
            if (result.result) {
                showSuccess(result.message)
                // Sends the edited clockDetail, whose fields the dialogs have already changed, to
                // listeners on "event_live_clock_update", then closes the page.
                LiveEventBus.get<LiveClockDetail>(
                    "event_live_clock_update"
                )
                    .post(clockDetail)
                finish()
            } else {
                // On failure the page stays open with the user's edits kept, so the commit can be
                // retried.
                showError(result.message)
            }
        }
    }

    private fun showAdvanceRemindTimeDialog() {
        if (selectAdvanceTimeDialog != null) {
            // The reused dialog is given the current value, so it reopens on the latest selection
            // rather than the one it was created with. No value marks no choice.
            selectAdvanceTimeDialog!!.show(clockDetail!!.advanceRemindTime ?: 0)
        } else {
            selectAdvanceTimeDialog = LiveClockAdvanceRemindTimeDialog(
                this,
                clockDetail!!.advanceRemindTime ?: 0,
                object :
                    LiveClockAdvanceRemindTimeDialog.OnAdvanceRemindTimeSelectListener {
                    override fun onAdvanceRemindTimeSelect(advanceTime: Int) {
                        // The dialog is closed before the change is applied. The label rules here
                        // match initViewByClockDetail, so the text stays the same however the
                        // value was set.
                        selectAdvanceTimeDialog!!.dismiss()
                        clockDetail!!.advanceRemindTime = advanceTime
                        if (clockDetail!!.advanceRemindTime != null) {
                            if (clockDetail!!.advanceRemindTime!! > 0) {
                                val tvRemindClockTime: TextView =
                                    findViewById(R.id.tv_remind_clock_time)
                                tvRemindClockTime.text =
                                    "开播前" + clockDetail!!.advanceRemindTime + "分钟提醒"
                            } else {
                                val tvRemindClockTime: TextView =
                                    findViewById(R.id.tv_remind_clock_time)
                                tvRemindClockTime.text =
                                    "直播开始时提醒"
                            }
                        }
                    }
                })
            selectAdvanceTimeDialog!!.show()
        }
    }

    private fun showRemindDurationAndFrequencyDialog() {
        if (selectFrequencyDialog != null) {
            // A reused dialog is shown without the current values being passed, unlike the
            // advance-time dialog.
            selectFrequencyDialog!!.show()
        } else {
            // Both remind fields are unwrapped with !!, so a detail that lacks either one throws
            // when the dialog is first opened.
            selectFrequencyDialog = LiveClockSelectFrequencyDialog(
                this, clockDetail!!.remindFrequencyType!!,
                clockDetail!!.remindTime!!
            )
            selectFrequencyDialog!!.setListener(object :
                LiveClockSelectFrequencyDialog.OnRemindFrequencyAndDurationSelectListener {
                override fun onRemindFrequencyAndDurationSelect(frequency: Int, duration: Int) {
                    // Writes the choice into clockDetail, so the next updateLiveClock sends it,
                    // and rebuilds the label in the same "每N分钟，M次" form.
                    clockDetail!!.remindFrequencyType = frequency
                    clockDetail!!.remindTime = duration
                    val tvFrequency: TextView = findViewById(R.id.tv_clock_frequency)
                    tvFrequency.text =
                        "每" + clockDetail!!.remindFrequencyType + "分钟，" + clockDetail!!.remindTime + "次"
                }
            })
            selectFrequencyDialog!!.show()
        }
    }

    /**
     * Every field but advanceRemindTime, and curPosition, must be non-null or the !! operators
     * throw. Numbers are sent as strings, e.g. advanceRemindTime 10 becomes "10"; no advance time
     * is sent as "0", the reminder at the start.
     */
    private fun updateLiveClock() {
        // The id is passed as the model holds it; only the numeric fields are turned into strings.
        viewModel.updateLiveClock(
            clockDetail!!.id,
            clockDetail!!.remindFrequencyType!!.toString(),
            (clockDetail!!.advanceRemindTime ?: 0).toString(),
            clockDetail!!.remindTime!!.toString(),
            curPosition!!
        )
    }
}
