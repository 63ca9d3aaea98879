/*
 * Lets the user pick the trigger condition for an instruction toggle: either spoken phrases edited
 * in a list, or a time schedule set on one of eight wheel pickers, one per repeat type. initData
 * reads execType and execData from the launch Bundle, and initView then builds the pickers and the
 * phrase list from them, so execData must be set before those run. The tabs, the repeat buttons,
 * curRepeatType and curSelectVoice decide which view is shown and which path commit takes.
 * Committing builds an InstructionExecData, posts it with its execType in a Bundle on
 * event_instruction_toggle_condition_change and finishes. New phrases must first get a valid
 * result from IFlyHome.checkPlanValid.
 */
package com.dalnetra.module_instruction.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.example.module_instruction.R
import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.ScreenUtil
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_base.widget.wheel.widgets.WheelTimePicker
import com.dalnetra.module_instruction.bean.IFlyErrorModel
import com.dalnetra.module_instruction.bean.InstructionExecData
import com.dalnetra.module_instruction.bean.InstructionToggleTimeEnum
import com.dalnetra.module_instruction.binder.ToggleConditionVoiceBinder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import retrofit2.Call
import retrofit2.Response

/**
 * 指令开关触发条件页面
 */
@RouterUri(path = ["/instruction/condition"])
class InstructionToggleConditionActivity : XActivity<XViewModel>() {

    /**
     * Backing list of the phrase RecyclerView. The adapter is given this same list, and the binder
     * callback writes each edit back into it by position, so it holds what the user typed, empty
     * rows included.
     */
    val voiceItems = ArrayList<String>()
    /**
     * Phrases loaded from an existing execData; a line equal to one of them skips the remote check
     * in checkPlanVaildAndSubmit.
     */
    val orignItems = ArrayList<String>()
    /**
     * Condition type from the launch Bundle; an empty value becomes EXEC_TYPE_VOICE, and initView
     * opens the time tab only for EXEC_TYPE_TIME.
     */
    private var execType: String? = ""
    /**
     * The existing condition being edited, or null for a new one; it seeds the phrase list and the
     * picker start values.
     */
    private var execData: InstructionExecData? = null
    lateinit var adapter: MultiTypeAdapter

    /**
     * True while the voice tab is shown; checkCanUpdate and commitConditionUpdate use it to choose
     * phrase submission over time submission.
     */
    private var curSelectVoice = false

    /**
     * Id of the repeat button last handled by repeatDurationChangeListener; a check event for that
     * same id is ignored, so the picker is not reset twice for one button.
     */
    private var curSelectButtonId: Int? = null

    companion object {

        /**
         * Values stored under the execType key of the result Bundle.
         */
        const val EXEC_TYPE_VOICE = "voice"
        const val EXEC_TYPE_TIME = "alarm"

        /**
         * Each format below is built once from its pattern string when the companion is
         * initialised, so reassigning a pattern string later does not change the format;
         * yearlyForm is also read directly when parsing a saved yearly date.
         */
        var minuteForm = "HH:mm"
        @SuppressLint("SimpleDateFormat")
        val minuteFormat = SimpleDateFormat(minuteForm)

        var yearlyForm = "MM-dd"
        @SuppressLint("SimpleDateFormat")
        var yearlyFormat = SimpleDateFormat(yearlyForm)

        /**
         * Used only for the selectDate text of a one-time (NONE) condition.
         */
        var singleForm = "yy年MM月dd天"
        @SuppressLint("SimpleDateFormat")
        var singleFormat = SimpleDateFormat(singleForm)
    }

    override fun initLayoutId() = R.layout.module_instruction_activity_instruction_toggle_condition

    /**
     * Reads the launch arguments. When editing a time condition, the saved repeat_type preselects
     * the repeat type; a missing or empty repeat_type leaves the default DAILY.
     */
    override fun initData(params: Bundle?) {
        super.initData(params)
        execType = params?.getString("execType")
        if (TextUtils.isEmpty(execType)) {
            execType = EXEC_TYPE_VOICE
        }
        // The cast expects the serializable under execData to be an InstructionExecData; another
        // type throws ClassCastException.
        if (params != null && params.containsKey("execData") && params.getSerializable("execData") != null) {
            execData = params.getSerializable("execData") as InstructionExecData
        }
        if(execType == EXEC_TYPE_TIME && execData != null) {
            if(!TextUtils.isEmpty(execData!!.repeat_type)) {
                curRepeatType = InstructionToggleTimeEnum.valueToEnum(execData!!.repeat_type!!)
            }
        }
    }

    override fun initView() {
        super.initView()

        //时间选择器
        initWheelPicker()

        //语音控件
        initRecycleView()

        //标题
        findViewById<XTitleBar>(R.id.title_bar).setTitle("触发条件")
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }

        //根据开关类型初始化显示
        if(TextUtils.isEmpty(execType) || execType == EXEC_TYPE_TIME) {
            // The tab is shown here, before the repeat buttons get their listener, so the initial
            // preselection sets isChecked without running repeatDurationChangeListener.
            showVoiceOrTimeConditionView(false)
        } else {
            showVoiceOrTimeConditionView(true)
        }

        // Reacts only to a button becoming checked whose id differs from curSelectButtonId, then
        // records that id and shows the picker for the matching repeat type.
        repeatDurationChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                if (curSelectButtonId == null || buttonView!!.id != curSelectButtonId!!) {
                    curSelectButtonId = buttonView!!.id
                    when (buttonView!!.id) {
                        R.id.button_repeat_duration_single -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.NONE)
                        }
                        R.id.button_repeat_duration_daily -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.DAILY)
                        }
                        R.id.button_repeat_duration_month -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.MONTHLY)
                        }
                        R.id.button_repeat_duration_year -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.YEARLY)
                        }
                        R.id.button_repeat_duration_restday -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.RESTDAY)
                        }
                        R.id.button_repeat_duration_workday -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.WORKDAY)
                        }
                        R.id.button_repeat_duration_weekday -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.WEEKDAY)
                        }
                        R.id.button_repeat_duration_weekend -> {
                            changeReapeatUIByLastRepeatType(InstructionToggleTimeEnum.WEEKEND)
                        }
                    }
                }
            }
        }

        //时间循环
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_daily).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_single).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_month).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_year).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_workday).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_restday).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekday).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekend).setOnCheckedChangeListener(repeatDurationChangeListener)

        //语音条件栏
        findViewById<LinearLayout>(R.id.layout_toggle_condition_voice).setOnClickListener {
            //防抖处理
            it.isClickable = false
            // Debounce: the tab stays unclickable for 1000 ms after a tap, restored by a delayed
            // post on the same view.
            showVoiceOrTimeConditionView(true)
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }
        //时间条件栏
        findViewById<LinearLayout>(R.id.layout_toggle_condition_time).setOnClickListener {
            //防抖处理
            it.isClickable = false
            showVoiceOrTimeConditionView(false)
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }

        // Debounced for 1000 ms like the tabs. commitConditionUpdate may finish the activity, or
        // return after a toast without posting.
        findViewById<TextView>(R.id.commit_btn).setOnClickListener {
            //防抖处理
            it.isClickable = false
            commitConditionUpdate()
            it.postDelayed({
                it.isClickable = true
            }, 1000)
        }
    }

    /**
     * Builds the phrase list. Each String in voiceItems is rendered with
     * ToggleConditionVoiceBinder, and edits come back by position. Saved phrases are copied into
     * both voiceItems and orignItems, then the list is padded with empty strings up to five rows.
     * With no saved phrases, five empty rows are shown.
     */
    private fun initRecycleView() {
        val recycleView = findViewById<RecyclerView>(R.id.recycleview)
        recycleView.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(String::class.java, ToggleConditionVoiceBinder(object : ToggleConditionVoiceBinder.onVoiceTextWriteListener {
            override fun onVoiceTextWrite(content: String, position: Int) {
                // The binder supplies the row position, which must be an index inside voiceItems.
                voiceItems[position] = content
                Log.e("testvoice", "内容$content")
            }
        }))
        adapter.items = voiceItems
        recycleView.adapter = adapter
        //填入已有语料，不足5条时补空
        if(execData?.wakeUpWord != null && execData!!.wakeUpWord!!.size > 0) {
            for(i in execData!!.wakeUpWord!!) {
                voiceItems.add(i)
                orignItems.add(i)
            }
            if(voiceItems.size < 5) {
                // 0..(4 - size) adds 5 - size blanks; for example, size 3 gives 0..1 and two
                // blanks. With five or more saved phrases the range is empty and nothing is added.
                for (i in 0..4 - voiceItems.size) {
                    voiceItems.add("")
                }
            }
        } else {
            for(i in 0..4) {
                voiceItems.add("")
            }
        }
        // The list was filled after adapter.items was set, so a full refresh is needed to show the
        // rows.
        adapter.notifyDataSetChanged()
    }

    /**
     * Sets the start value of each of the eight pickers, then initialises them. The defaults are
     * the current moment, except monthly, which becomes 1 January 2020, and yearly, which becomes
     * 1 January of the current year; both keep the current clock time. A saved execData then
     * overrides only the value for its own repeat type.
     */
    private fun initWheelPicker() {
        val curCale = Calendar.getInstance()
        selectDateSingle = Calendar.getInstance().time
        selectDateDaily = Calendar.getInstance().time
        selectDateMonthly = curCale.time
        curCale.set(2020, 0, selectDateMonthly!!.date)
        selectDateMonthly = curCale.time
        selectDateMonthly!!.date = 1
        selectDateYearly = Calendar.getInstance().time
        selectDateYearly!!.month = 0
        selectDateYearly!!.date = 1
        selectDateWorkday = Calendar.getInstance().time
        selectDateRestDay = Calendar.getInstance().time
        selectDateWeekday = Calendar.getInstance().time
        selectDateWeekend = Calendar.getInstance().time
        //如果是更新状态的话，需要设置预设值
        if(execData != null) {
            if (!TextUtils.isEmpty(execData!!.repeat_type)) {
                var curTime = Date()
                // For every type but NONE, time holds HH:mm, so curTime carries that hour and
                // minute; for example, 07:30 gives hours 7 and minutes 30.
                if (execData!!.repeat_type != "NONE") {
                    curTime = minuteFormat.parse(execData!!.time)
                }
                // valueOf needs the exact enum constant name and throws IllegalArgumentException
                // for any other string.
                curRepeatType = InstructionToggleTimeEnum.valueOf(execData!!.repeat_type!!)
                if (execData!!.repeat_type == InstructionToggleTimeEnum.NONE.toString()) {
                    // NONE keeps the exact moment in timestamp as epoch milliseconds, so that is
                    // used instead of time.
                    selectDateSingle = Date(execData!!.timestamp!!)
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.DAILY.toString()) {
                    selectDateDaily = curTime
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.MONTHLY.toString()) {
                    // The day of month becomes a day of January 2020. For example,
                    // repeat_date_number 15 with time 08:05 gives 15 January 2020 at 08:05.
                    // Seconds stay as in the current time.
                    curCale.set(2020, 0, execData!!.repeat_date_number!!)
                    curCale.set(Calendar.HOUR_OF_DAY, curTime.hours)
                    curCale.set(Calendar.MINUTE, curTime.minutes)
                    selectDateMonthly = curCale.time
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.YEARLY.toString()) {
                    // repeat_date is "MM-dd", read as a day of 2020 so that 02-29 stays a valid
                    // date; its month and day are used alongside the saved hour and minute.
                    val selectD = SimpleDateFormat("yyyy-$yearlyForm").parse("2020-" + execData!!.repeat_date!!)
                    // The deprecated Date getters give the 0-based month and the day of month of
                    // the parsed value.
                    curCale.set(2020, selectD.month, selectD.date)
                    curCale.set(Calendar.HOUR_OF_DAY, curTime.hours)
                    curCale.set(Calendar.MINUTE, curTime.minutes)
                    selectDateYearly = curCale.time
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.WORKDAY.toString()) {
                    selectDateWorkday = curTime
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.RESTDAY.toString()) {
                    selectDateRestDay = curTime
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.WEEKEND.toString()) {
                    selectDateWeekend = curTime
                } else if (execData!!.repeat_type == InstructionToggleTimeEnum.WEEKDAY.toString()) {
                    selectDateWeekday = curTime
                }
            }
        }
        // The single and daily pickers get a range starting 1 January of the current year. The
        // monthly and yearly ranges start 1 January 2020, matching the 2020 dates built above for
        // saved values.
        val minDate = Calendar.getInstance()
        minDate.set(minDate.get(Calendar.YEAR), 0, 1)
        val maxDate = Calendar.getInstance()
        maxDate.set(maxDate.get(Calendar.YEAR)+10, 12, 31)
        val minDateYear = Calendar.getInstance()
        minDateYear.set(2020, 0, 1)
        val maxDateYear = Calendar.getInstance()
        maxDateYear.set(2020, 12, 31)
        // Range and start values are passed as epoch milliseconds; the last four pickers take only
        // a start time.
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_single).initSingleSelect(minDate.timeInMillis,
            maxDate.timeInMillis, selectDateSingle!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_daily).initDailySelect(minDate.timeInMillis,
            maxDate.timeInMillis, selectDateDaily!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_monthly).initMonthlySelect(minDateYear.timeInMillis,
            maxDateYear.timeInMillis, selectDateMonthly!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_yearly).initYearlySelect(minDateYear.timeInMillis,
            maxDateYear.timeInMillis, selectDateYearly!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_workday).initHourAndMinuteSelect(selectDateWorkday!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_restday).initHourAndMinuteSelect(selectDateRestDay!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekday).initHourAndMinuteSelect(selectDateWeekday!!.time)
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekend).initHourAndMinuteSelect(selectDateWeekend!!.time)
    }

    /**
     * Switches between the voice and time tabs by setting the selected state, content visibility
     * and icons, and records the choice in curSelectVoice for commit. Opening the time tab re-runs
     * changeReapeatUIByLastRepeatType with curRepeatType, so the last chosen repeat type and its
     * picker reappear.
     */
    fun showVoiceOrTimeConditionView(isVoiceCondition: Boolean) {
        curSelectVoice = isVoiceCondition
        if(isVoiceCondition) { //显示语音类条件
            findViewById<LinearLayout>(R.id.layout_toggle_condition_time).isSelected = false
            findViewById<LinearLayout>(R.id.layout_toggle_condition_voice).isSelected = true
            findViewById<TextView>(R.id.tv_toggle_condition_voice_label).isSelected = true
            findViewById<TextView>(R.id.tv_toggle_condition_time_label).isSelected = false
            findViewById<LinearLayout>(R.id.layout_condition_voice_content).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_condition_time_content).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_condition_voice).setImageDrawable(this.resources.getDrawable(R.drawable.module_instruction_toggle_icon_voice))
            findViewById<ImageView>(R.id.iv_condition_time).setImageDrawable(this.resources.getDrawable(R.drawable.module_instruction_toggle_icon_time_gray))
        } else { //显示定时类条件
            findViewById<LinearLayout>(R.id.layout_toggle_condition_time).isSelected = true
            findViewById<LinearLayout>(R.id.layout_toggle_condition_voice).isSelected = false
            changeReapeatUIByLastRepeatType(curRepeatType)
            findViewById<TextView>(R.id.tv_toggle_condition_voice_label).isSelected = false
            findViewById<TextView>(R.id.tv_toggle_condition_time_label).isSelected = true
            findViewById<LinearLayout>(R.id.layout_condition_voice_content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_condition_time_content).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_condition_voice).setImageDrawable(this.resources.getDrawable(R.drawable.module_instruction_toggle_icon_voice_gray))
            findViewById<ImageView>(R.id.iv_condition_time).setImageDrawable(this.resources.getDrawable(R.drawable.module_instruction_toggle_icon_time))
        }
    }

    /**
     * Shared by all eight repeat buttons; assigned in initView.
     */
    private var repeatDurationChangeListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Picker start values filled by initWheelPicker. After that, commit reads the live selection
     * from the pickers through getSelectTime, not from these fields.
     */
    private var selectDateSingle: Date? = null
    private var selectDateDaily: Date? = null
    private var selectDateMonthly: Date? = null
    private var selectDateYearly: Date? = null
    private var selectDateWorkday: Date? = null
    private var selectDateRestDay: Date? = null
    private var selectDateWeekday: Date? = null
    private var selectDateWeekend: Date? = null
    /**
     * The repeat type currently shown; commitConditionUpdate builds execData for this type. It
     * stays DAILY unless a saved condition or a button sets it.
     */
    private var curRepeatType = InstructionToggleTimeEnum.DAILY
    /**
     * Hides all eight pickers. It then checks the button and shows the picker for the given type,
     * scrolls that button into view and stores the type in curRepeatType. For each of the eight
     * types handled, exactly one picker ends up visible.
     */
    private fun changeReapeatUIByLastRepeatType(lastRepeatType: InstructionToggleTimeEnum) {
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_single).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_daily).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_monthly).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_yearly).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_workday).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_restday).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekday).visibility = View.GONE
        findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekend).visibility = View.GONE
        when(lastRepeatType) {
            InstructionToggleTimeEnum.NONE -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_single).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_single).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_single))
                curRepeatType = InstructionToggleTimeEnum.NONE
            }
            InstructionToggleTimeEnum.DAILY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_daily).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_daily).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_daily))
                curRepeatType = InstructionToggleTimeEnum.DAILY
            }
            InstructionToggleTimeEnum.MONTHLY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_month).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_monthly).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_month))
                curRepeatType = InstructionToggleTimeEnum.MONTHLY
            }
            InstructionToggleTimeEnum.YEARLY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_year).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_yearly).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_year))
                curRepeatType = InstructionToggleTimeEnum.YEARLY
            }
            InstructionToggleTimeEnum.RESTDAY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_restday).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_restday).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_restday))
                curRepeatType = InstructionToggleTimeEnum.RESTDAY
            }
            InstructionToggleTimeEnum.WORKDAY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_workday).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_workday).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_workday))
                curRepeatType = InstructionToggleTimeEnum.WORKDAY
            }
            InstructionToggleTimeEnum.WEEKDAY -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekday).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekday).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekday))
                curRepeatType = InstructionToggleTimeEnum.WEEKDAY
            }
            InstructionToggleTimeEnum.WEEKEND -> {
                findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekend).isChecked = true
                findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekend).visibility = View.VISIBLE
                scrollSelectButton(findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_weekend))
                curRepeatType = InstructionToggleTimeEnum.WEEKEND
            }
        }
    }

    /**
     * Scrolls the repeat button strip so the button's left edge lands at mid-screen. old is the
     * button's left edge relative to the visible area, and the strip scrolls by old minus half the
     * screen width. For example, left 900, scrollX 200 and screen width 1080 give 700 - 540 = 160
     * pixels to the right. A left of 0 is taken as not yet laid out, so the same calculation is
     * deferred with post.
     */
    private fun scrollSelectButton(scrollTo: CompoundButton?) {
        if(scrollTo != null) {
            if(scrollTo.left == 0) {
                scrollTo.post {
                    val old = scrollTo.left - findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).scrollX
                    val mid = ScreenUtil.getScreenWidth(mContext)/2
                    findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).smoothScrollBy(old-mid, 0)
                }
            } else {
                val old = scrollTo.left - findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).scrollX
                val mid = ScreenUtil.getScreenWidth(mContext)/2
                findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).smoothScrollBy(old-mid, 0)
            }
        }
    }

    /**
     * Only the voice path is checked here: at least one non-empty phrase is needed, otherwise a
     * toast is shown and false returned. Time conditions pass here, and the past-time check for
     * NONE happens in commitConditionUpdate.
     */
    private fun checkCanUpdate(): Boolean {
        if(curSelectVoice) {
            var canSave = false
            for(i in voiceItems) {
                if(!TextUtils.isEmpty(i)) {
                    canSave = true
                    break
                }
            }
            if(!canSave) {
                ToastUtil.show(this, "请输入你要说的话")
            }
            return canSave
        }

        return true
    }

    /**
     * Remote check results by phrase text: true for valid, false for rejected. A phrase whose
     * request failed gets no entry.
     */
    private var wakeUpWordValidMap = HashMap<String, Boolean>()
    private var pendingWakeUpWords = ArrayList<String>()
    /**
     * Server message per rejected phrase, taken from the error body and appended to the
     * invalid-phrase toast.
     */
    private var errorTipsMap = HashMap<String, String>()
    /**
     * A time condition is assembled from the visible picker and posted at once. A voice condition
     * is handed to checkPlanVaildAndSubmit, which posts later or not at all. The local execData
     * shadows the field of the same name, so the loaded condition is left unchanged.
     */
    fun commitConditionUpdate() {
        if(!checkCanUpdate()) {
            return
        }

        //返回条件数据
        val bundle = Bundle()
        val execData = InstructionExecData(null, null, null, null, null, null, null)
        if(curSelectVoice) { //语音条件需先校验语料是否合法
            checkPlanVaildAndSubmit(false)
            return
        } else {
            bundle.putString("execType", EXEC_TYPE_TIME)
            execData.repeat_type = curRepeatType.toString()
            when(curRepeatType) {
                InstructionToggleTimeEnum.NONE -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_single).getSelectTime()
                    // For NONE, time holds the epoch milliseconds as a string rather than HH:mm;
                    // initWheelPicker reads timestamp back for this type and does not parse time.
                    execData.time = selectTime.time.toString()
                    execData.timestamp = selectTime.time
                    execData.selectDate = singleFormat.format(selectTime)

                    // This check runs after execData is filled, but returning here posts nothing,
                    // so a one-time moment in the past cannot be submitted.
                    if(selectTime.time < System.currentTimeMillis()) {
                        ToastUtil.show(this, "不可选择已过期时间")
                        return
                    }
                }
                InstructionToggleTimeEnum.DAILY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_daily).getSelectTime()
                    // Recurring types keep only the HH:mm clock time, which initWheelPicker parses
                    // back with the same minuteFormat.
                    execData.time = minuteFormat.format(selectTime)
                }
                InstructionToggleTimeEnum.MONTHLY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_monthly).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                    // The deprecated Date.date is the day of month, 1 to 31, restored as a January
                    // 2020 day on the next edit.
                    execData.repeat_date_number = selectTime.date
                }
                InstructionToggleTimeEnum.YEARLY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_yearly).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                    // Saved as "MM-dd", the form initWheelPicker reads back within 2020.
                    execData.repeat_date = yearlyFormat.format(selectTime)
                }
                InstructionToggleTimeEnum.WORKDAY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_workday).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                }
                InstructionToggleTimeEnum.RESTDAY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_restday).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                }
                InstructionToggleTimeEnum.WEEKEND -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekend).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                }
                InstructionToggleTimeEnum.WEEKDAY -> {
                    val selectTime = findViewById<WheelTimePicker>(R.id.wheel_time_picker_weekday).getSelectTime()
                    execData.time = minuteFormat.format(selectTime)
                }
            }
        }

        // The Bundle carries execType and execData to listeners on
        // event_instruction_toggle_condition_change.
        bundle.putSerializable("execData", execData)
        LiveEventBus.get<Bundle>("event_instruction_toggle_condition_change").post(bundle)
        finish()
    }

    /**
     * Validates the non-empty phrases and posts them when all pass. Phrases found in orignItems
     * are accepted without a check. A cached false stops the loop with a toast naming the 1-based
     * row, found with indexOf, so a repeated phrase reports its first row. An uncached phrase gets
     * a remote request and blocks this pass from committing. When the last pending reply arrives,
     * the method runs again with inLocalCheck true and uses only the cache.
     */
    private fun checkPlanVaildAndSubmit(inLocalCheck: Boolean) {
        var canCommit = true
        val checkVoiceList: ArrayList<String> = ArrayList()
        for(i in voiceItems) {
            if(!TextUtils.isEmpty(i)) {
                checkVoiceList.add(i)
            }
        }

        for (checkText in checkVoiceList) {
            if (!orignItems.contains(checkText)) {
                if(wakeUpWordValidMap.containsKey(checkText)) {
                    if(!wakeUpWordValidMap[checkText]!!) {
                        canCommit = false
                        if(!errorTipsMap.containsKey(checkText)) {
                            ToastUtil.show(this, String.format("第%d句语料不合法", voiceItems.indexOf(checkText)+1))
                        } else {
                            ToastUtil.show(this, String.format("第%d句语料不合法,%s", voiceItems.indexOf(checkText)+1, errorTipsMap[checkText]))
                        }
                        break
                    }
                } else {
                    // In the re-run after replies, an uncached phrase is one whose request failed.
                    // The method returns without posting, and the next commit tap requests it
                    // again.
                    if (inLocalCheck) {
                        return
                    }
                    // pendingWakeUpWords holds the lines still awaiting a reply. The progress
                    // dialog is shown when the first one is added and hidden when the list empties
                    // again.
                    if (pendingWakeUpWords.size == 0) {
                        showProgressDialog()
                    }
                    pendingWakeUpWords.add(checkText)
                    // Every uncached phrase in one pass is requested, not just the first; each
                    // callback removes its own phrase from the pending list.
                    IFlyHome.checkPlanValid(
                        checkText,
                        object : ResponseCallback {
                            override fun onFailure(call: Call<String>, t: Throwable) {
                                // A failure records no result, so this phrase stays uncached.
                                pendingWakeUpWords.remove(checkText)
                                if (pendingWakeUpWords.size == 0) {
                                    hideProgressDialog()
                                    checkPlanVaildAndSubmit(true)
                                }
                                ToastUtil.show(this@InstructionToggleConditionActivity, t.message)
                            }

                            override fun onResponse(response: Response<String>) {
                                if (response.isSuccessful) {
                                    wakeUpWordValidMap.put(checkText, true)
                                } else {
                                    if (response.errorBody() != null) {
                                        // The error body is parsed as IFlyErrorModel; its message,
                                        // when present, is saved for this phrase's toast.
                                        val error = Gson().fromJson(response.errorBody()?.string(), IFlyErrorModel::class.java)
                                        if(error != null && error.message != null) {
                                            errorTipsMap.put(checkText, error.message!!)
                                        }
                                    }
                                    // Any unsuccessful response marks the phrase invalid, whether
                                    // or not a message was found.
                                    wakeUpWordValidMap.put(checkText, false)
                                }
                                pendingWakeUpWords.remove(checkText)
                                if (pendingWakeUpWords.size == 0) {
                                    hideProgressDialog()
                                    checkPlanVaildAndSubmit(true)
                                }
                            }
                        })
                    // A pass that sent a request never commits; submission waits for the re-run.
                    canCommit = false
                }
            }
        }
        // Reached only when every new phrase is cached as valid. The posted wakeUpWord list holds
        // the non-empty phrases in row order, with empty rows dropped.
        if(canCommit) {
            val bundle = Bundle()
            val execData = InstructionExecData(null, null, null, null, null, null, null)
            bundle.putString("execType", EXEC_TYPE_VOICE)
            execData.wakeUpWord = checkVoiceList
            bundle.putSerializable("execData", execData)
            LiveEventBus.get<Bundle>("event_instruction_toggle_condition_change").post(bundle)
            finish()
        }
    }

    /**
     * On each finger lift, hides the keyboard if the focused view is an EditText and the touch
     * ended outside it. The event is still passed on, so the tapped view handles it normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            val v: View? = getCurrentFocus()
            if (v != null && isShouldHideKeyBord(v, ev)) { //点击的不是输入框区域，保留点击EditText的事件
                val token = v.getWindowToken()
                hideSoftInput(token)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 点击EditText之外部分
     */
    protected fun isShouldHideKeyBord(v: View, ev: MotionEvent): Boolean {
        // Bounds come from getLocationInWindow and are compared with the event's x and y using
        // strict inequalities, so a touch exactly on an edge counts as outside. For example, an
        // EditText at 40,300 sized 600x120 keeps the keyboard for a touch at 100,350 and hides it
        // for one at 100,450. A focused view that is not an EditText returns false.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = (left + v.getWidth())
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }
        return false
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with
     * SHOW_FORCED.
     */
    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            val im: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
