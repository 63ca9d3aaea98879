/*
 * Screen for creating or editing an alarm on a device. The user picks an hour and minute on two
 * wheels, a label, a repeat rule and a target device, then submits. initData fills the label,
 * device and repeat rule from a ClockDetail when one is found in the saved state; otherwise it
 * sets up a daily alarm on the current device. The label and repeat rule come back from child
 * screens as LiveEventBus events, and the device list loads asynchronously. The commit button
 * sends a single or a repeating request through ClockViewModel, and a successful result closes the
 * screen.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.dialog.DeviceDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockDetail
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.DateBean
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.RepeatClockBean
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_base.widget.wheel.WheelPicker
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.bean.ClockEnum
import com.dalnetra.module_mine.viewmodel.ClockViewModel
import java.text.SimpleDateFormat
import java.util.Calendar

@RouterUri(
    path = ["/user/add_clock"]
)
/**
 * It also implements OnItemClickListener, so the DeviceDialog opened by showDevice reports the
 * chosen device back through onItemClick.
 */
class AddClockActivity : XActivity<ClockViewModel>(), OnItemClickListener<DeviceModel.DeviceBean> {
    /**
     * Target device for the alarm. Both create methods read its device_id with !!, so it must be
     * set before submit. In edit mode with a stored device name it is a fresh DeviceBean carrying
     * only device_id.
     */
    private var curDevice: DeviceModel.DeviceBean? = null

    /**
     * Non-null means edit mode. Its id goes into both request beans so the request refers to the
     * existing alarm; it is null for a new one.
     */
    private var clockDetail: ClockDetail? = null
    /**
     * Current repeat rule. Its repeat flag picks single or repeating submit, and it is replaced
     * whenever an event_clock_date event arrives.
     */
    private var dateBean: DateBean? = null
    /**
     * Stays null until getDevices succeeds, and the device row does nothing until then.
     */
    private var devices: DeviceModel? = null
    private var deviceDialog: DeviceDialog? = null

    //   时
    private var hour: String? = null
    //   分
    private var min: String? = null


    /**
     * A result code equal to "0000" shows the message, posts an empty event_clock_added so
     * listeners can refresh, then closes the screen. Any other code only shows the error, so the
     * user can retry.
     */
    private val addAlertObserver: Observer<ClockResult> = object : Observer<ClockResult> {
        override fun onChanged(clockResult: ClockResult) {
            if ("0000" == clockResult.code) {
                showSuccess(clockResult.message)
                LiveEventBus
                    .get<String>("event_clock_added")
                    .post("");
                finish()
            } else {
                showError(clockResult.message)
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.mine_clock_add
    }

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.addAlertResult.observe(this, addAlertObserver)
        // The label screen posts the edited text on event_clock_mark, and it replaces the shown
        // label that every submit reads.
        LiveEventBus
            .get(
                "event_clock_mark",
                String::class.java
            )
            .observe(this, { s ->
                findViewById<TextView>(R.id.tv_mark).setText(s)
            })
        LiveEventBus
            .get(
                "event_clock_date",
                DateBean::class.java
            )
            .observe(this, { bean ->
                println(bean.toString())
                // Stored so the next submit and the next opening of the repeat screen both use the
                // rule just picked.
                dateBean = bean
                findViewById<TextView>(R.id.tv_repeat).setText(bean?.repeat_text)
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The detail is read only from savedInstanceState. When that is null or has no "detail"
        // entry, the code below falls through to create mode.
        clockDetail = savedInstanceState?.getSerializable("detail") as ClockDetail?
        if (clockDetail != null) {
            findViewById<XTitleBar>(R.id.title_bar).setTitle("编辑闹钟");
            clockDetail?.let {
                // Null, empty or literal "null" content falls back to the default label.
                findViewById<TextView>(R.id.tv_mark).setText(
                    if (it.content == null || it.content!!.isEmpty() || "null".equals(it.content)) "闹钟" else it.content
                )
                val deviceName: String? = it.device_name
                // When the alarm carries a device name, that name is shown and only the device_id
                // is copied. Otherwise the app's current device and its alias are used.
                if (deviceName != null) {
                    findViewById<TextView>(R.id.tv_device).text = deviceName
                    curDevice = DeviceModel.DeviceBean()
                    curDevice!!.device_id = it.device_id
                } else {
                    curDevice = getCurDevice()
                    findViewById<TextView>(R.id.tv_device).text = curDevice?.alias
                }

                // Each branch shows the stored description and rebuilds a DateBean for that repeat
                // type, so submitting without reopening the repeat screen sends the same rule.
                // WEEKEND and WEEKDAY become WEEKLY with fixed weekday sets (6,7 and 1 to 5).
                // MONTHLY and YEARLY carry repeat_date and repeat_date_number.
                val repeatType: String? = it.repeat_type
                if (repeatType == ClockEnum.NONE.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    // For a one-time alarm the description is parsed back to a Date, which
                    // createSingleClock later uses as the base day. A description not matching the
                    // pattern makes parse throw.
                    val date = SimpleDateFormat("yyyy年MM月dd日").parse(it.description)
                    dateBean = DateBean(false, date, it.description, null, it.description, null, null, null)
                } else if (repeatType == ClockEnum.DAILY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, null, it.description, null, null, "DAILY")
                } else if (repeatType == ClockEnum.WEEKLY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, it.repeat_weekdays, it.description, null, null, "WEEKLY")
                } else if (repeatType == ClockEnum.WEEKEND.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, intArrayOf(6, 7), "周末", null, null, "WEEKLY")
                } else if (repeatType == ClockEnum.WEEKDAY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, intArrayOf(1, 2, 3, 4, 5), "(周\u2f00\u2f84周五", null, null, "WEEKLY")
                } else if (repeatType == ClockEnum.WORKDAY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, null, it.description, null, null, "WORKDAY")
                } else if (repeatType == ClockEnum.RESTDAY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, null, it.description, null, null, "RESTDAY")
                } else if (repeatType == ClockEnum.MONTHLY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, null, it.description, it.repeat_date, it.repeat_date_number, "MONTHLY")
                } else if (repeatType == ClockEnum.YEARLY.toString()) {
                    findViewById<TextView>(R.id.tv_repeat).text = it.description
                    dateBean = DateBean(true, null, null, null, it.description, it.repeat_date, it.repeat_date_number, "YEARLY")
                }

                getDevice()
                // Returning here skips the create-mode defaults below.
                return
            }
        }

        findViewById<XTitleBar>(R.id.title_bar).setTitle("新建闹钟");
        curDevice = getCurDevice()
        findViewById<TextView>(R.id.tv_device).setText(curDevice?.alias)
        // New alarms default to a daily repeat, so a submit without visiting the repeat screen
        // goes through createRepeatClock.
        dateBean = DateBean(true, null, null, null, "每天", null, null, "DAILY")

        getDevice()
    }

    /**
     * Loads the device list asynchronously and flags the current device as selected for the
     * dialog. The arrow is hidden when exactly one device exists, matching the click handler,
     * which opens the dialog only for more than one.
     */
    private fun getDevice() {
        getDevices(object : DevicesCallback {
            override fun onSuccess(deviceModel: DeviceModel) {
                devices = deviceModel
                devices?.user_devices?.forEach {
                    if (it == curDevice) {
                        it.isSelect = true
                    }
                }
                findViewById<ImageView>(R.id.iv_device_arrow).visibility =
                    if (devices!!.user_devices.size == 1) View.GONE else View.VISIBLE
            }
        })
    }

    override fun initView() {
        super.initView()
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener { onBackPressed() }

        initPicker()

        val markView = findViewById<RelativeLayout>(R.id.rel_mark)
        markView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clickability is turned off for 1000 ms so a double tap cannot open the label
                // screen twice. The same guard is used on the other rows and on the commit button.
                markView.isClickable = false
                val bundle = Bundle()
                bundle.putString("mark", findViewById<TextView>(R.id.tv_mark).getText().toString())
                XCRouter
                    .getInstance()
                    .startUri(
                        this@AddClockActivity,
                        RouterJump.getRouteURL("/user/clock_mark"),
                        bundle
                    )
                markView.postDelayed(object : Runnable {
                    override fun run() {
                        markView.isClickable = true
                    }
                }, 1000)
            }
        })

        val dateView = findViewById<RelativeLayout>(R.id.rel_date)
        dateView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dateView.isClickable = false
                val bundle = Bundle()
                // Passes the current rule so the repeat screen opens with it.
                bundle.putSerializable("date", dateBean)
                XCRouter
                    .getInstance()
                    .startUri(
                        this@AddClockActivity,
                        RouterJump.getRouteURL("/user/clock_repeat"),
                        bundle
                    )
                dateView.postDelayed(object : Runnable {
                    override fun run() {
                        dateView.isClickable = true
                    }
                }, 1000)
            }
        })

        val deviceView: View = findViewById<RelativeLayout>(R.id.rel_device)
        deviceView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deviceView.isClickable = false
                // The dialog needs a loaded list with at least two devices, so taps before loading
                // or with a single device do nothing.
                if (devices != null && !devices!!.user_devices.isNullOrEmpty() && devices!!.user_devices.size > 1) {
                    showDevice()
                }
                deviceView.postDelayed(object : Runnable {
                    override fun run() {
                        deviceView.isClickable = true
                    }
                }, 1000)
            }
        })

        val commitView = findViewById<TextView>(R.id.commit_btn)
        commitView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                commitView.isClickable = false
                // repeat true sends a repeating alarm and false a single one. A null dateBean
                // falls through to createRepeatClock.
                dateBean?.let {
                    if (it.repeat) {
                        createRepeatClock()
                    } else {
                        createSingleClock()
                    }
                } ?: createRepeatClock()

                commitView.postDelayed(object : Runnable {
                    override fun run() {
                        commitView.isClickable = true
                    }
                }, 1000)
            }
        })
    }

    /**
     * The alert time is the chosen date in seconds plus the wheel hour and minute. Example: a date
     * of 1700000000000 ms exceeds the threshold and becomes 1700000000. Hour 8 and minute 30 then
     * add 28800 + 1800, giving 1700030600.
     */
    fun createSingleClock() {
        var time = dateBean!!.date!!.time
        // Timestamps in milliseconds are reduced to seconds
        if (time > 9999999999L) {
            time /= 1000
        }
        val alertTime = time + hour!!.toInt() * 60 * 60 + min!!.toInt() * 60
        // Times earlier than now, in epoch seconds, are rejected with an error, and no request is
        // sent.
        if (alertTime < System.currentTimeMillis() / 1000) {
            showError("单次闹钟不得早于当前时间");
            return
        }
        viewModel.addSingleAlert(
            this, SingleClockBean(
                curDevice!!.device_id,
                alertTime.toInt(),
                findViewById<TextView>(R.id.tv_mark).getText().toString(),
                1,
                clockDetail?.id
            )
        )
    }

    /**
     * The time is sent as the picked hour and minute text joined by a colon, for example wheel
     * values 8 and 30 give "8:30". The weekday, date and date-number fields come from dateBean as
     * they stand and may be null.
     */
    fun createRepeatClock() {
        viewModel.addRepeatAlert(
            this,
            RepeatClockBean(
                curDevice!!.device_id,
                "$hour:$min",
                dateBean?.repeat_type!!,
                dateBean?.repeat_weekdays,
                findViewById<TextView>(R.id.tv_mark).getText().toString(),
                1,
                clockDetail?.id,
                dateBean?.repeat_date,
                dateBean?.repeat_date_number
            )
        )
    }

    /**
     * The dialog receives this activity as its listener, so a pick lands in onItemClick.
     */
    fun showDevice() {
        devices?.user_devices?.let {
            deviceDialog = DeviceDialog(this, it, this)
            deviceDialog!!.show()
        }
    }

    /**
     * Moves the selection flag from the previous device to the picked one, then makes it the
     * target and shows its alias.
     */
    override fun onItemClick(position: Int, view: View, item: DeviceModel.DeviceBean) {
        devices?.user_devices?.forEach {
            if (it == curDevice) {
                it.isSelect = false
            }
            if (it == item) {
                it.isSelect = true
            }
        }
        curDevice = item
        findViewById<TextView>(R.id.tv_device).setText(item.alias)
    }

    /**
     * The listeners keep hour and min in step with the wheels. Positions are set from the numeric
     * hour and minute, so the item at index h is expected to show h.
     */
    private fun initPicker() {
        findViewById<WheelPicker>(R.id.picker_hour).setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                hour = data.toString()
            }
        })
        findViewById<WheelPicker>(R.id.picker_min).setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                min = data.toString()
            }
        })
        val c = Calendar.getInstance()
        if (clockDetail != null) {
            // The stored time is split on ":" into hour and minute, e.g. "07:45" gives positions 7
            // and 45.
            val t: List<String> = clockDetail!!.time.split(":")
            val hours = t[0].toInt()
            val minutes = t[1].toInt()
            findViewById<WheelPicker>(R.id.picker_hour).setSelectedItemPosition(hours, false)
            findViewById<WheelPicker>(R.id.picker_min).setSelectedItemPosition(minutes, false)
        } else {
            findViewById<WheelPicker>(R.id.picker_hour).setSelectedItemPosition(c[Calendar.HOUR_OF_DAY], false)
            findViewById<WheelPicker>(R.id.picker_min).setSelectedItemPosition(c[Calendar.MINUTE], false)
        }

        // hour and min are read back from the wheels here, so they hold a value even if the user
        // never scrolls.
        hour = findViewById<WheelPicker>(R.id.picker_hour).selectData.toString()
        min = findViewById<WheelPicker>(R.id.picker_min).selectData.toString()
    }
}
