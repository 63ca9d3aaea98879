/*
 * Lets the user choose when an alarm fires: either one calendar date, or a repeat rule (daily,
 * weekly on picked weekdays, monthly on a day number, yearly on a month and day, workdays or rest
 * days). An incoming DateBean under the "date" key seeds the three stored dates and the weekday
 * list. toChooseSingleOrRepeat then redraws the labels, the mode icons and the repeat panels. The
 * radio buttons, weekday rows and wheel dialogs update that shared state, and the commit button is
 * enabled only when saveable() allows it. On commit, the result is posted as a DateBean on the
 * "event_clock_date" LiveEventBus channel and the activity finishes.
 */
package com.dalnetra.module_mine.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.drakeet.multitype.MultiTypeAdapter
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_util.util.ScreenUtil
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockRepeat
import com.dalnetra.module_base.model.DateBean
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.bean.ClockEnum
import com.dalnetra.module_mine.binder.ClockRepeatBinder
import com.dalnetra.module_mine.ui.dialog.WheelPickerDataDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RouterUri(path = ["/user/clock_repeat"])
class ClockRepeatActivity : XActivity<XViewModel>(), OnItemClickListener<ClockRepeat> {
    companion object {
        /**
         * Full date pattern with year, month and day, used for the single-date label and as the
         * single-date dialog's display format.
         */
        val form = "yyyy年MM月dd日"
        @SuppressLint("SimpleDateFormat")
        val format = SimpleDateFormat(form)
        /**
         * Month and day only, shown on the yearly row, for example "03月05日" for March 5.
         */
        val yearlyDateForm = "MM月dd日"
        @SuppressLint("SimpleDateFormat")
        val yearlyDateFormat = SimpleDateFormat(yearlyDateForm)
        /**
         * Day of month only; the monthly rule keeps just this part of selectMonthlyDate.
         */
        val monthlyDateForm = "dd日"
        @SuppressLint("SimpleDateFormat")
        val monthlyDateFormat = SimpleDateFormat(monthlyDateForm)
        /**
         * Display text for a yearly rule with the "每年" prefix baked into the pattern, so March 5
         * formats as "每年03月05日".
         */
        var repeatYearlyTextForm = "每年MM月dd日"
        @SuppressLint("SimpleDateFormat")
        var repeatYearlyTextFormat = SimpleDateFormat(repeatYearlyTextForm)
        /**
         * Machine form of a yearly rule. It parses the incoming repeat_date and formats the
         * outgoing one, so March 5 round-trips as "03-05".
         */
        var repeatYearlyDateForm = "MM-dd"
        @SuppressLint("SimpleDateFormat")
        var repeatYearlyDateFormat = SimpleDateFormat(repeatYearlyDateForm)
    }

    /*目前所选的重复日期类型*/
    private var curRepeatType = ClockEnum.DAILY

    /**
     * Set in initRecycleView and refreshed after every weekday toggle in onItemClick.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * The seven weekday rows; initItem refills this same list object in place rather than
     * replacing it.
     */
    var items = ArrayList<ClockRepeat>()
    /**
     * Holds the DateBean passed in at start, and is replaced by the bean built on commit just
     * before it is posted.
     */
    var dateBean: DateBean? = null
    /**
     * True while repeat mode is active. Only toChooseSingleOrRepeat and initViewByDateBean change
     * it, and commit and saveable branch on it.
     */
    var isRepeatType = false
    /**
     * Date chosen for a single alarm, defaulting to today at midnight.
     */
    var selectSingleDate: Date? = null
    /**
     * Only the day of month matters; the date is kept in January 2020.
     */
    private var selectMonthlyDate: Date? = null
    /**
     * Only month and day matter; the year is normally 2020.
     */
    private var selectYearlyDate: Date? = null

    /**
     * Each wheel dialog is built on first use and reused afterwards, so its range and default date
     * are fixed at creation.
     */
    private var dialog: WheelPickerDataDialog? = null//单次
    private var monthDialog: WheelPickerDataDialog? = null//重复(日历)
    private var yearDialog: WheelPickerDataDialog? = null//重复(日历)

    override fun initLayoutId(): Int = R.layout.mine_clock_repeat

    /**
     * Restores the screen from a passed DateBean if there is one. Otherwise it seeds today's
     * defaults, builds unselected weekday rows and opens in repeat mode with curRepeatType's
     * initial DAILY. The call touches views, so the layout from initLayoutId must already be set.
     */
    override fun initData(params: Bundle?) {
        super.initData(params)
        dateBean = params?.getSerializable("date") as DateBean?
        if (dateBean != null) {
            initViewByDateBean(dateBean!!)
        } else {
            initMonthlySelectDate(null)
            initYearlySelectDate(null)
            initSingleSelectData(null)
            initItem(null)
            toChooseSingleOrRepeat(false)
        }
    }

    /*得到dateBean赋值给views*/
    private fun initViewByDateBean(dateBean: DateBean) {
        // Everything is first reset to defaults, so only the part matching the bean's repeat type
        // is overwritten below.
        isRepeatType = dateBean.repeat
        initSingleSelectData(null)
        initMonthlySelectDate(null)
        initYearlySelectDate(null)
        initItem(null)
        if (isRepeatType) {//重复
            // var because the WEEKDAY and WEEKEND cases below rewrite it to WEEKLY.
            var repeatType = strToClockEnum(dateBean.repeat_type)
            when (repeatType) {
                ClockEnum.YEARLY -> {
                    initYearlySelectDate(dateBean.repeat_date)
                }
                ClockEnum.MONTHLY -> {
                    initMonthlySelectDate(dateBean.repeat_date_number)
                }
                ClockEnum.WEEKLY -> {
                    initItem(dateBean.repeat_weekdays)
                }
                // There is no separate workday-list button, so a WEEKDAY rule is shown as WEEKLY
                // with Monday to Friday (indices 1 to 5) ticked, and the bean itself is rewritten
                // to match. WEEKEND does the same with Saturday and Sunday (6 and 7).
                ClockEnum.WEEKDAY -> {
                    dateBean.repeat_weekdays = intArrayOf(1, 2, 3, 4, 5)
                    repeatType = ClockEnum.WEEKLY
                    dateBean.repeat_type = "WEEKLY"
                    initItem(dateBean.repeat_weekdays)
                }
                ClockEnum.WEEKEND -> {
                    dateBean.repeat_weekdays = intArrayOf(6, 7)
                    repeatType = ClockEnum.WEEKLY
                    dateBean.repeat_type = "WEEKLY"
                    initItem(dateBean.repeat_weekdays)
                }
                else -> {
                }
            }
            // DAILY, WORKDAY and RESTDAY need no preloaded data and pass through unchanged; a null
            // type becomes NONE, which leaves the repeat panels hidden.
            toChooseSingleOrRepeat(false, repeatType)
        } else {//单次
            // A single bean without a date keeps the midnight default set above.
            if (dateBean.date != null) {
                initSingleSelectData(dateBean.date)
            }
            initYearlySelectDate(null)
            initMonthlySelectDate(null)
            toChooseSingleOrRepeat(true)
        }
    }

    /**
     * A null type string maps to NONE. Any other string is resolved by ClockEnum.valueToEnum.
     */
    private fun strToClockEnum(repeatType: String?): ClockEnum {
        return if (repeatType != null) {
            ClockEnum.valueToEnum(repeatType)
        } else ClockEnum.NONE
    }

    /**
     * Builds today at 00:00:00 as the default; when a date is given, that calendar goes unused.
     */
    fun initSingleSelectData(date: Date?) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        if (date != null) {
            selectSingleDate = date
        } else {
            selectSingleDate = cal.time
        }
    }

    fun initMonthlySelectDate(repeat_date_number: Int?) {
        val cal = Calendar.getInstance()

        if (repeat_date_number != null) {
            // Pinning year and month keeps a valid date for any day 1 to 31, since January has 31
            // days; for example, 15 becomes 15 January 2020.
            cal.set(2020, Calendar.JANUARY, repeat_date_number)
            selectMonthlyDate = cal.time
        } else {
            val date = cal.time
            // With no stored rule, today's day of month is used, so on the 31st this becomes 31
            // January 2020.
            cal.set(2020, Calendar.JANUARY, date.date)
            selectMonthlyDate = cal.time
        }
    }

    /**
     * A null or empty string leaves the current date and time as the yearly default.
     */
    fun initYearlySelectDate(repeat_date: String?) {
        val cal = Calendar.getInstance()
        if (repeat_date != null && repeat_date.isNotEmpty()) {
            // Parsing "MM-dd" yields a date in 1970; only its month and day are copied over.
            val toDate = repeatYearlyDateFormat.parse(repeat_date)
            // 2020 is a leap year, so "02-29" still maps to 29 February instead of rolling into
            // March.
            cal.set(2020, toDate.month, toDate.date)
            selectYearlyDate = cal.time
        } else {
            selectYearlyDate = cal.time
        }
    }

    override fun initView() {
        super.initView()

        findViewById<XTitleBar>(R.id.title_bar).setTitle("日期")
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }

        initRecycleView()

        /*点击后1秒内不可再次点击*/
        val ivSingle = findViewById<ImageView>(R.id.iv_single)
        // Tapping the single icon toggles modes: when it is already selected it switches to
        // repeat, otherwise to single. The click is blocked for one second to absorb double taps.
        ivSingle.setOnClickListener {
            ivSingle.isClickable = false
            if (findViewById<ImageView>(R.id.iv_single).isSelected) {//再次点击时取消选中
                toChooseSingleOrRepeat(false, curRepeatType)
            } else {
                toChooseSingleOrRepeat(true, curRepeatType)
            }
            ivSingle.postDelayed({ ivSingle.isClickable = true }, 1000L)
        }

        val ivRepeat = findViewById<ImageView>(R.id.iv_repeat)
        // Mirrors the single icon. Both paths pass curRepeatType, so returning to repeat mode
        // restores the last repeat type.
        ivRepeat.setOnClickListener {
            ivRepeat.isClickable = false
            if (findViewById<ImageView>(R.id.iv_repeat).isSelected) {//再次点击时取消选中
                toChooseSingleOrRepeat(true, curRepeatType)
            } else {
                toChooseSingleOrRepeat(false, curRepeatType)
            }
            ivRepeat.postDelayed({ ivRepeat.isClickable = true }, 1000L)
        }

        val relSingleDate = findViewById<RelativeLayout>(R.id.rel_single_date)
        relSingleDate.setOnClickListener {//单次
            relSingleDate.isClickable = false
            showSingleDialog()
            relSingleDate.postDelayed({ relSingleDate.isClickable = true }, 1000L)
        }

        val relSelectDateYear = findViewById<RelativeLayout>(R.id.rel_select_date_year)
        relSelectDateYear.setOnClickListener {//每年
            relSelectDateYear.isClickable = false
            showSelectYearlyDialog()
            relSelectDateYear.postDelayed({ relSelectDateYear.isClickable = true }, 1000L)
        }

        val relSelectDateMonth = findViewById<RelativeLayout>(R.id.rel_select_date_month)
        relSelectDateMonth.setOnClickListener {//每月
            relSelectDateMonth.isClickable = false
            showSelectMonthDialog()
            relSelectDateMonth.postDelayed({ relSelectDateMonth.isClickable = true }, 1000L)
        }

        /*重复类型选择*/
        repeatDurationChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checking a button in code (changeRepeatUiByLastSelectRepeatType sets isChecked)
                // fires this listener too. This guard drops a callback for the button already
                // recorded, and unchecks are ignored by the isChecked test.
                if (buttonView!!.id == curSelectButtonId) {
                    return@OnCheckedChangeListener
                }
                curSelectButtonId = buttonView.id
                /*点击重复类型时取消单次按钮选中*/
                toChooseSingleOrRepeat(false)
                // Repeat mode is first entered with the previous curRepeatType, then the tapped
                // button's type is applied, which updates curRepeatType through showRepeatTypeUI.
                when (buttonView.id) {
                    R.id.button_repeat_duration_day -> {//每天
                        toChooseSingleOrRepeat(false, ClockEnum.DAILY)
                    }
                    R.id.button_repeat_duration_week -> {//每周
                        toChooseSingleOrRepeat(false, ClockEnum.WEEKLY)
                    }
                    R.id.button_repeat_duration_month -> {//每月
                        toChooseSingleOrRepeat(false, ClockEnum.MONTHLY)
                    }
                    R.id.button_repeat_duration_year -> {//每年
                        toChooseSingleOrRepeat(false, ClockEnum.YEARLY)
                    }
                    R.id.button_repeat_duration_restday -> {//休息日
                        toChooseSingleOrRepeat(false, ClockEnum.RESTDAY)
                    }
                    R.id.button_repeat_duration_workday -> {//工作日
                        toChooseSingleOrRepeat(false, ClockEnum.WORKDAY)
                    }
                }
            }
        }

        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_day).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_week).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_month).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_year).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_workday).setOnCheckedChangeListener(repeatDurationChangeListener)
        findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_restday).setOnCheckedChangeListener(repeatDurationChangeListener)


        val commitBtn = findViewById<TextView>(R.id.commit_btn)
        commitBtn.setOnClickListener {
            commitBtn.isClickable = false
            if (!isRepeatType) {//单次
                // Rejects dates more than 24 hours (86,400,000 ms) before now. Today at 00:00
                // always passes, so a date earlier today is still accepted.
                if (selectSingleDate!!.time < System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                    showError("单次闹钟不得早于当前时间")
                } else {
                    val dateTitle = findViewById<TextView>(R.id.tv_single_date).text.toString()
                    val dateShow = findViewById<TextView>(R.id.tv_single_date).text.toString()
                    // The label text fills both the title and the display text slots; the
                    // repeat-related slots stay null.
                    dateBean = DateBean(false, selectSingleDate,
                            dateTitle, null, dateShow, null, null, null)
                    LiveEventBus.get<DateBean>("event_clock_date").post(dateBean)
                    finish()
                }

            } else {//重复
                // For a NONE type, getSelectClockData returns null, and that null is posted as is.
                dateBean = getSelectClockData()
                Log.e("testclock",dateBean.toString())
                LiveEventBus.get<DateBean>("event_clock_date").post(dateBean)
                finish()
            }
            commitBtn.postDelayed({ commitBtn.isClickable = true }, 1000L)
        }
    }

    /**
     * 选中button需要滚动到中心位置
     */
    private fun scrollSelectButton(button: CompoundButton?) {
        // Scrolls the repeat-type strip so the button's left edge ends at the screen's horizontal
        // middle. A left of 0 is taken to mean the view has not been laid out yet, so the work is
        // posted to run after layout.
        button?.let {
            /*由于view的measure和draw的生命周期还不一定，需要添加一个draw完毕的回调*/
            if (it.left == 0) {
                button.post(Runnable {
                    val scrollX = findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).scrollX
                    // Button position relative to the visible scroll area. Example: left 900,
                    // scrollX 200 and screen width 1080 give 700 - 540 = 160, leaving scrollX at
                    // 360 and the button edge at x = 540.
                    val distance = it.left - scrollX
                    val screenMiddle = ScreenUtil.getScreenWidth(mContext) / 2
                    /*获取到移动距离和正中心的距离就能算出要移动的距离*/
                    findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).smoothScrollBy(
                            distance - screenMiddle, 0)
                })
            } else {
                val scrollX = findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).scrollX
                val distance = it.left - scrollX
                val screenMiddle = ScreenUtil.getScreenWidth(mContext) / 2
                /*获取到移动距离和正中心的距离就能算出要移动的距离*/
                findViewById<HorizontalScrollView>(R.id.scroll_repeat_group).smoothScrollBy(
                        distance - screenMiddle, 0)
            }
        }
    }

    /**
     * 根据当前选择的日期类型获取dateBean
     */
    fun getSelectClockData(): DateBean? {
        // Builds the repeat-mode result from curRepeatType. By position, the arguments carry the
        // repeat flag, single date, title, weekday indices, display text, "MM-dd" string, day
        // number and type name. Types without a case return null.
        when (curRepeatType) {
            ClockEnum.YEARLY -> {
                return DateBean(true, null, null, null,
                        repeatYearlyTextFormat.format(selectYearlyDate),
                        repeatYearlyDateFormat.format(selectYearlyDate), null, "YEARLY")
            }
            ClockEnum.MONTHLY -> {
                return DateBean(true, null, null, null,
                        "每月${selectMonthlyDate?.date}日", null, selectMonthlyDate?.date, "MONTHLY")
            }
            ClockEnum.DAILY -> {
                return DateBean(true, null, null, null,
                        "每天", null, null, "DAILY")
            }
            ClockEnum.WEEKLY -> {
                // Selected rows keep list order, which starts with Sunday (index 7), so Sunday
                // plus Monday gives [7, 1].
                val filter = items.filter {
                    it.select
                }
                val indexList = ArrayList<Int>()
                val weekDaysText = StringBuilder()
                for (i in filter) {
                    indexList.add(i.index)
                    // substring(1) drops the leading "每" from each name, turning "每周一" into "周一".
                    weekDaysText.append(i.name.substring(1, i.name.length)).append(",")
                }
                val workdayIndices = indexList.filter {
                    it < 6
                }
                val weekendIndices = indexList.filter {
                    it > 5
                }
                // Seven days collapse to DAILY. Exactly Monday to Friday becomes WEEKDAY, and
                // exactly Saturday plus Sunday becomes WEEKEND. Any other set stays WEEKLY with
                // its indices.
                if (indexList.size == 7) {
                    return DateBean(true, null, null, null,
                            "每天", null, null, "DAILY")
                } else if (workdayIndices.size == 5 && indexList.size == 5) {
                    return DateBean(true, null, null, null,
                            "周一至周五", null, null, "WEEKDAY")
                } else if (weekendIndices.size == 2 && indexList.size == 2) {
                    return DateBean(true, null, null, null,
                            "周末", null, null, "WEEKEND")
                } else {
                    val weekdays = indexList.toIntArray()
                    // Cuts the trailing comma, so Sunday and Monday read "周日,周一".
                    val weekdaysText = weekDaysText.substring(0, weekDaysText.length - 1)
                    return DateBean(true, null, null, weekdays,
                            weekdaysText, null, null, "WEEKLY")
                }

            }
            ClockEnum.WORKDAY -> {
                return DateBean(true, null, null, null,
                        "工作日", null, null, "WORKDAY")
            }
            ClockEnum.RESTDAY -> {
                return DateBean(true, null, null, null,
                        "休息日", null, null, "RESTDAY")
            }
            else -> {
            }
        }
        return null
    }

    /**
     * 根据上次选择的重复类型赋值UI
     */
    private fun changeRepeatUiByLastSelectRepeatType(repeatType: ClockEnum) {
        // Checks the matching radio button, then shows that type's panel. NONE and the WEEKDAY or
        // WEEKEND values check no button.
        when (repeatType) {
            ClockEnum.YEARLY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_year).isChecked = true
            ClockEnum.MONTHLY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_month).isChecked = true
            ClockEnum.DAILY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_day).isChecked = true
            ClockEnum.WEEKLY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_week).isChecked = true
            ClockEnum.WORKDAY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_workday).isChecked = true
            ClockEnum.RESTDAY -> findViewById<AppCompatRadioButton>(R.id.button_repeat_duration_restday).isChecked = true
            else -> {
            }
        }
        showRepeatTypeUI(repeatType)
    }

    /**
     * 单次和重复只能选一个
     *
     * @param chooseSingle true-单次 false-重复
     */
    private fun toChooseSingleOrRepeat(chooseSingle: Boolean, specifiedRepeatType: ClockEnum) {
        // The three labels are redrawn from the stored dates on every mode change. The Long millis
        // are accepted because DateFormat.format takes a Number as epoch milliseconds.
        findViewById<TextView>(R.id.tv_single_date).text = format.format(selectSingleDate?.time)
        findViewById<TextView>(R.id.tv_select_date_month).text = monthlyDateFormat.format(selectMonthlyDate?.time)
        findViewById<TextView>(R.id.tv_select_date_year).text = yearlyDateFormat.format(selectYearlyDate?.time)
        if (chooseSingle) {
            findViewById<ImageView>(R.id.iv_single).isSelected = true
            findViewById<RelativeLayout>(R.id.rel_single_date).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_repeat).isSelected = false
            isRepeatType = false
            findViewById<TextView>(R.id.tv_repeat_label).setTextColor(resources.getColor(R.color._939ab2))
            findViewById<TextView>(R.id.tv_single_label).setTextColor(resources.getColor(R.color._ffffffff))

            // Clearing the group and the recorded id lets the next tap on any repeat button pass
            // the listener's guard.
            findViewById<RadioGroup>(R.id.group_repeat_duration).clearCheck()
            curSelectButtonId = null

            // NONE hides every repeat panel but leaves curRepeatType as it was, so switching back
            // restores it.
            showRepeatTypeUI(ClockEnum.NONE)
        } else {
            findViewById<TextView>(R.id.tv_single_label).setTextColor(resources.getColor(R.color._939ab2))
            findViewById<TextView>(R.id.tv_repeat_label).setTextColor(resources.getColor(R.color._ffffffff))
            findViewById<ImageView>(R.id.iv_single).isSelected = false
            findViewById<RelativeLayout>(R.id.rel_single_date).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_repeat).isSelected = true
            isRepeatType = true
            changeRepeatUiByLastSelectRepeatType(specifiedRepeatType)
        }
        // Recomputed after every mode change so commit reflects the new mode's rules.
        findViewById<TextView>(R.id.commit_btn).isEnabled = saveable()
    }

    /**
     * Mode switch that keeps the last chosen repeat type.
     */
    fun toChooseSingleOrRepeat(chooseSingle: Boolean) {
        toChooseSingleOrRepeat(chooseSingle,curRepeatType)
    }

    /**
     * Id of the repeat button last handled by the listener, or null after single mode clears the
     * group.
     */
    private var curSelectButtonId: Int? = null
    private var repeatDurationChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /*根据不用重复类型显示不同的UI*/
    private fun showRepeatTypeUI(repeatType: ClockEnum) {
        // Shows the input for one repeat type: the month row, the year row, the workday/rest-day
        // tip or the weekday list. Each real type also records itself in curRepeatType and scrolls
        // its button into view. Values without a case change nothing.
        when (repeatType) {
            // Hides all repeat inputs without touching curRepeatType.
            ClockEnum.NONE -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
            }
            ClockEnum.WORKDAY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips_workday_restday).text = "工作日：法定工作日（跳过节假日）"
                curRepeatType = ClockEnum.WORKDAY
                scrollSelectButton(findViewById(R.id.button_repeat_duration_workday))
            }
            ClockEnum.RESTDAY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips_workday_restday).text = "休息日：周末和法定节假日"
                scrollSelectButton(findViewById(R.id.button_repeat_duration_restday))
                curRepeatType = ClockEnum.RESTDAY
            }
            ClockEnum.DAILY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                scrollSelectButton(findViewById(R.id.button_repeat_duration_day))
                curRepeatType = ClockEnum.DAILY
            }
            ClockEnum.WEEKLY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                scrollSelectButton(findViewById(R.id.button_repeat_duration_week))
                curRepeatType = ClockEnum.WEEKLY
            }
            ClockEnum.MONTHLY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                scrollSelectButton(findViewById(R.id.button_repeat_duration_month))
                curRepeatType = ClockEnum.MONTHLY
            }
            ClockEnum.YEARLY -> {
                findViewById<RelativeLayout>(R.id.rel_select_date_month).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rel_select_date_year).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips_workday_restday).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                scrollSelectButton(findViewById(R.id.button_repeat_duration_year))
                curRepeatType = ClockEnum.YEARLY
            }
            else -> {
            }
        }
    }

    /**
     * The activity doubles as the item click listener for every weekday row through
     * ClockRepeatBinder.
     */
    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(ClockRepeat::class.java, ClockRepeatBinder(this))
        adapter.items = items
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }

    /**
     * Rebuilds the rows with Sunday first as index 7 and Monday to Saturday as 1 to 6, matching
     * the weekday arrays in DateBean.
     */
    private fun initItem(repeatWeekdays: IntArray?) {
        items.clear()
        items.add(ClockRepeat(7, "每周日"))
        items.add(ClockRepeat(1, "每周一"))
        items.add(ClockRepeat(2, "每周二"))
        items.add(ClockRepeat(3, "每周三"))
        items.add(ClockRepeat(4, "每周四"))
        items.add(ClockRepeat(5, "每周五"))
        items.add(ClockRepeat(6, "每周六"))
        // A null array leaves the select flags as constructed. Otherwise a row is selected exactly
        // when its index appears in the array.
        repeatWeekdays?.let {
            for (i in items) {
                i.select = it.contains(i.index)
            }
        }
    }

    /**
     * Toggles one weekday and also clears the single icon and hides the single date row. It then
     * redraws the whole list and re-checks whether commit is allowed, since the last selection may
     * have been removed.
     */
    override fun onItemClick(position: Int, view: View, item: ClockRepeat) {
        val selectState = items[position].select
        items[position].select = !selectState
        findViewById<ImageView>(R.id.iv_single).isSelected = false
        findViewById<RelativeLayout>(R.id.rel_single_date).visibility = View.GONE
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.commit_btn).isEnabled = saveable()
    }

    /**
     * The picker spans from 1 January of this year. The end date uses month index 12, which a
     * lenient Calendar rolls into January of the following year.
     */
    fun showSingleDialog() {
        if (dialog != null) {
            dialog!!.show(false, form)
        } else {
            val dateStart: Calendar = Calendar.getInstance()
            dateStart.set(dateStart.get(Calendar.YEAR), Calendar.JANUARY, 1)
            val dateEnd: Calendar = Calendar.getInstance()
            dateEnd.set(dateStart.get(Calendar.YEAR) + 3, Calendar.DECEMBER + 1, 31)
            val defaultDate: Calendar = Calendar.getInstance()

            // The dialog opens on the incoming bean's date when present, otherwise on now; later
            // picks are kept only in selectSingleDate.
            if (dateBean != null && dateBean!!.date != null) {
                dateBean?.let {
                    it.date?.let {
                        defaultDate.setTime(it)
                    }
                }
            }
            dialog = WheelPickerDataDialog(this, dateStart, dateEnd, defaultDate)

            //点击回调
            dialog!!.setOnItemSelectedListener(object : WheelPickerDataDialog.OnItemSelectedListener {
                // The dialog supplies both the formatted text and the date, so the label and the
                // stored date change together.
                override fun onItemSelected(string: String?, date: Date?) {
                    findViewById<TextView>(R.id.tv_single_date).text = string
                    selectSingleDate = date
                }
            })
            dialog!!.show(false, form)
        }
    }

    /**
     * The wheel shows only days, within a fixed 2020 range, and opens on the stored day of month.
     */
    fun showSelectMonthDialog() {
        if (monthDialog != null) {
            monthDialog!!.showOnlyDay(monthlyDateForm)
        } else {
            val dateStart: Calendar = Calendar.getInstance()
            dateStart.set(2020, Calendar.JANUARY, 1)
            val dateEnd: Calendar = Calendar.getInstance()
            dateEnd.set(2020, Calendar.DECEMBER + 1, 31)

            val defaultDate: Calendar = Calendar.getInstance()
            if (selectMonthlyDate != null) {
                defaultDate.set(2020, selectMonthlyDate!!.month, selectMonthlyDate!!.date)
            }

            monthDialog = WheelPickerDataDialog(this, dateStart, dateEnd, defaultDate)

            //点击回调
            monthDialog!!.setOnItemSelectedListener(object : WheelPickerDataDialog.OnItemSelectedListener {
                override fun onItemSelected(string: String?, date: Date?) {
                    findViewById<TextView>(R.id.tv_select_date_month).text = string
                    selectMonthlyDate = date
                }
            })
            monthDialog!!.showOnlyDay(monthlyDateForm)
        }
    }

    /**
     * Shows a month-and-day wheel over a fixed 2020 range, which includes 29 February, and opens
     * on the stored month and day.
     */
    fun showSelectYearlyDialog() {
        if (yearDialog != null) {
            yearDialog!!.show(false, yearlyDateForm)
        } else {
            val dateStart: Calendar = Calendar.getInstance()
            dateStart.set(2020, Calendar.JANUARY, 1)
            val dateEnd: Calendar = Calendar.getInstance()
            dateEnd.set(2020, Calendar.DECEMBER + 1, 31)

            val defaultDate: Calendar = Calendar.getInstance()
            if (selectYearlyDate != null) {
                defaultDate.set(2020, selectYearlyDate!!.month, selectYearlyDate!!.date)
            }

            yearDialog = WheelPickerDataDialog(this, dateStart, dateEnd, defaultDate)

            //点击回调
            yearDialog!!.setOnItemSelectedListener(object : WheelPickerDataDialog.OnItemSelectedListener {
                override fun onItemSelected(string: String?, date: Date?) {
                    findViewById<TextView>(R.id.tv_select_date_year).text = string
                    selectYearlyDate = date
                }
            })
            yearDialog!!.showMonthAndDay(yearlyDateForm)
        }
    }

    /**
     * 必须保证其中一个选中了才可保存
     * 单次选中和重复类型，必须有1个为true才可以保存
     */
    private fun saveable(): Boolean {
        // Single mode needs a date. In repeat mode, WEEKLY needs at least one ticked weekday,
        // MONTHLY and YEARLY need their date, and DAILY, RESTDAY and WORKDAY always pass. Anything
        // else returns false.
        if (!isRepeatType) {
            if (selectSingleDate != null) {
                return true
            }
        } else {
            when (curRepeatType) {
                ClockEnum.WEEKLY -> {
                    val filter = items.filter {
                        it.select
                    }
                    if (filter.isNotEmpty()) {
                        return true
                    }
                }
                ClockEnum.MONTHLY -> {
                    if (selectMonthlyDate != null) {
                        return true
                    }
                }
                ClockEnum.YEARLY -> {
                    if (selectYearlyDate != null) {
                        return true
                    }
                }
                ClockEnum.DAILY, ClockEnum.RESTDAY, ClockEnum.WORKDAY -> return true
                else -> {
                }
            }
        }
        return false
    }
}
