/*
 * Lets the user add or edit one operation of an instruction (a voice reply, music, news or weather
 * broadcast) together with the device that should answer, and hands the result back through
 * LiveEventBus. Extras passed at launch seed the state: an existing InstructionOperation switches
 * the screen to edit mode and pre-fills every field. InstructionViewModel supplies three things:
 * the list of operation types, which becomes a row of radio buttons; per-type option JSON for the
 * pickers; and province/city data. Each picker dialog is built on first use from that cached data
 * and writes its choice into the selection fields. commitOperationData validates those fields,
 * builds a new InstructionOperation and posts it before finishing.
 */
package com.dalnetra.module_instruction.ui

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.example.module_instruction.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.ScreenUtil
import com.dalnetra.module_base.dialog.DeviceDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.extension.singleClick
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_instruction.bean.InstructionOperation
import com.dalnetra.module_instruction.bean.InstructionOptType
import com.dalnetra.module_instruction.bean.InstructionOptTypeSelectValue
import com.dalnetra.module_instruction.bean.LocationChildBean
import com.dalnetra.module_instruction.binder.ToggleConditionVoiceBinder
import com.dalnetra.module_instruction.ui.dialog.OperationAddressSelectDialog
import com.dalnetra.module_instruction.ui.dialog.OperationMusicTypeDialog
import com.dalnetra.module_instruction.ui.dialog.OperationSingleTypeSelectDialog
import com.dalnetra.module_instruction.viewmodel.InstructionViewModel

/**
 * Opened through the router by this path; it reads the optional extras "operation", "position" and
 * "execType" in initData.
 */
@RouterUri(path = ["/instruction/operation"])
class InstructionOperationActivity : XActivity<InstructionViewModel>() {

    /**
     * Multi-type adapter for the voice-reply list; it shares the voiceItems list object as its
     * items, so edits to voiceItems show after a notify.
     */
    lateinit var adapter: MultiTypeAdapter

    /**
     * Starts as an empty bean, so later code dereferences it with !!; initView and getDevice
     * replace or fill it, and commit reads its alias and device_id.
     */
    private var cur_device: DeviceModel.DeviceBean? = DeviceModel.DeviceBean()
    /**
     * Id, which is also the list index, of the type button last handled by optTypeChangeListener;
     * null until the first check.
     */
    private var curSelectButtonId: Int? = null
    private var mOperationData: InstructionOperation? = null
    /**
     * Index of the edited operation in the caller's list; -1 means add mode, and it is sent back
     * as "position" only when editing.
     */
    private var mOperationPos: Int? = -1
    private var isEdit = false

    private var deviceDialog: DeviceDialog? = null
    private var devices: DeviceModel? = null

    /**
     * Passed to every view-model request for type lists and type details; defaults to "voice" when
     * the launch extra is missing or empty.
     */
    private var mExecType: String = "voice"
    /**
     * Type whose panel is shown and whose fields are validated and committed; it starts as voice
     * reply unless an edited operation supplies its own type.
     */
    private var curOperationType: String = OPERATION_TYPE_VOICE_REPLY
    private var mOperationTypeList: List<InstructionOptType>? = ArrayList<InstructionOptType>()
    /**
     * Maps an option column such as "newsType", "date" or "hobby" to a JSON string of choices; the
     * pickers parse it on demand.
     */
    private var mOperationTypeDetailMap = HashMap<String, String>()
    /**
     * Reply lines backing the RecyclerView; the binder writes edited text back by position, and
     * commit keeps only the non-empty entries.
     */
    val voiceItems: ArrayList<String> = arrayListOf()


    override fun initLayoutId(): Int {
        return R.layout.module_instruction_activity_instruction_operation
    }

    /**
     * Runs before initView, so mOperationData, mOperationPos and mExecType are already set when
     * the views are filled.
     */
    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.let { bundle ->
            if (bundle.containsKey("operation")) {
                mOperationData =
                    bundle.getSerializable("operation") as InstructionOperation
                // Bundle.getInt returns 0 when the key is absent, so an operation passed without
                // "position" is later posted as an edit of index 0.
                mOperationPos = params.getInt("position")
            }
            // The execType value is overwritten only by a non-empty string, which keeps the
            // "voice" default otherwise.
            if (!TextUtils.isEmpty(params.getString("execType")))
                mExecType = params.getString("execType")!!
        }
    }

    /**
     * Builds the views, picks the reply device and wires every picker, then triggers the three
     * loads whose results arrive through the observers registered in initViewObservable.
     */
    override fun initView() {
        super.initView()
        initRecycleView()
        initOperationView()
        // In edit mode, a device bean is rebuilt from the stored alias and id; getDevice later
        // swaps it for the matching entry from the full device list.
        if (mOperationData != null) {
            findViewById<TextView>(R.id.tv_reply_device_name).text = mOperationData!!.alias
            cur_device = DeviceModel.DeviceBean()
            cur_device!!.alias = mOperationData!!.alias
            cur_device!!.device_id = mOperationData!!.clientDeviceId
            findViewById<XTitleBar>(R.id.title_bar).setTitle("编辑操作")
            isEdit = true
        } else {
            var device = getCurDevice()
            if (device != null) {
                cur_device = device
                findViewById<TextView>(R.id.tv_reply_device_name).text = cur_device!!.alias
            } else {
                // With no current device, alias and id are blanked; getDevice then falls back to
                // the first user device, and checkBeforeCommit rejects a blank alias.
                cur_device!!.device_id = ""
                cur_device!!.alias = ""
            }
            findViewById<XTitleBar>(R.id.title_bar).setTitle("添加操作")
        }
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener { v ->
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.layout_operation_boardcast_news).singleClick(1000L) {
            showSelectNewsDialog()
        }

        findViewById<RelativeLayout>(R.id.layout_operation_boardcast_weather_date).singleClick(1000L) {
            showSelectWeatherDateDialog()
        }
        findViewById<LinearLayout>(R.id.layout_operation_play_music).singleClick(1000L) {
            showSelectMusicDialog()
        }
        findViewById<RelativeLayout>(R.id.layout_operation_boardcast_weather_city).singleClick(1000L) {
            showAddressSelectDialog()
        }
        findViewById<RelativeLayout>(R.id.layout_reply_device).singleClick(1000L) { showDevice() }
        findViewById<TextView>(R.id.commit_btn).singleClick(1000L) {
            commitOperationData()
        }
        // The type list drives the radio buttons and the initial selection, the address data feeds
        // the city picker, and getDevice resolves the reply device.
        viewModel.getInstructionTypeList(mExecType)
        viewModel.getAddressData()
        getDevice()
    }

    /**
     * Current picker selections, initialised to empty strings; filled from the edited operation or
     * by the dialogs, and read both by validation and by the next show() of each dialog.
     */
    private var selectNewsTypeValue: String? = ""
    private var selectWeatherDateValue: String? = ""
    private var selectAddressProvince: String? = ""
    private var selectAddressCity: String? = ""
    private var selectMusicTypeHobby: String? = ""
    private var selectMusicTypeValue: String? = ""

    /**
     * Copies the edited operation's type-specific values into the selection fields and labels;
     * voice replies are loaded separately in initRecycleView.
     */
    private fun initOperationView() {
        if (mOperationData == null || TextUtils.isEmpty(mOperationData!!.type))
            return
        curOperationType = mOperationData?.type!!
        when (curOperationType) {
            OPERATION_TYPE_NEWS -> {
                selectNewsTypeValue = mOperationData?.newsType
                findViewById<TextView>(R.id.tv_select_news_type).text = selectNewsTypeValue
            }
            OPERATION_TYPE_MUSIC -> {
                if (!TextUtils.isEmpty(mOperationData?.hobby ?: "")) {
                    // Stored hobby uses the same "hobby|value" form that commit writes; for
                    // example, "H|V" gives hobby H and value V.
                    selectMusicTypeHobby = (mOperationData?.hobby ?: "").split("|")[0]
                    selectMusicTypeValue = (mOperationData?.hobby ?: "").split("|")[1]
                    findViewById<TextView>(R.id.tv_select_music_type).text =
                        mOperationData?.hobby ?: ""
                }
            }
            OPERATION_TYPE_WEATHER -> {
                selectWeatherDateValue = mOperationData?.date
                findViewById<TextView>(R.id.tv_select_weather_date).text = selectWeatherDateValue
                val city = mOperationData?.city
                if (!TextUtils.isEmpty(city)) {
                    selectAddressProvince = city!!.split("|")[0]
                    selectAddressCity = city.split("|")[1]
                    // A city saved as "A|A" shows as just "A", while "A|B" keeps the full string,
                    // matching how onAddressSelect labels a fresh pick.
                    if (selectAddressProvince == selectAddressCity) {
                        findViewById<TextView>(R.id.tv_operation_boardcast_weather_city).text =
                            selectAddressProvince
                    } else {
                        findViewById<TextView>(R.id.tv_operation_boardcast_weather_city).text = city
                    }
                }
            }
        }
    }

    /**
     * Runs before the edit data is read into the other fields; it fills voiceItems from a
     * voice-reply operation and pads the list.
     */
    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycleview).layoutManager =
            LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register<String>(
            ToggleConditionVoiceBinder(object : ToggleConditionVoiceBinder.onVoiceTextWriteListener {
                override fun onVoiceTextWrite(content: String, position: Int) {
                    // Writes straight into the shared list, so typed text survives without any
                    // notify and is what commit reads.
                    voiceItems[position] = content
                    Log.e("testvoice", "内容" + content)
                }
            })
        )

        adapter.items = voiceItems
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter

        if (mOperationData != null && !TextUtils.isEmpty(mOperationData!!.type)) {
            when (mOperationData!!.type) {
                OPERATION_TYPE_VOICE_REPLY -> {
                    // Each stored reply is added as its toString form, ahead of any padding.
                    mOperationData!!.reply!!.forEach {
                        voiceItems.add(it.toString())
                    }
                }
            }
        }

        // Pads to at least five rows; for example, two stored replies plus three blanks gives five
        // editable rows, and a longer reply list is kept as it is.
        while (voiceItems.size < 5) {
            voiceItems.add("")
        }

        adapter.notifyDataSetChanged()

    }


    /**
     * All three observers are tied to this activity's lifecycle, so results that arrive after
     * destruction are not delivered.
     */
    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.instructionOptTypeList.observe(this, operationTypeListObserver)
        viewModel.operationTypeSelectValueMap.observe(this, operationTypeDetailMapObserver)
        viewModel.locationBean.observe(this, locationBeanObserver)
    }

    /**
     * Drops the "iot" type, adds one button per remaining type in list order, then selects
     * curOperationType, which is either the default voice reply or the edited type.
     */
    private val operationTypeListObserver = Observer<List<InstructionOptType>> { list ->
        mOperationTypeList =
            list.filter { !it.value!!.equals("iot") }
        if (mOperationTypeList != null && mOperationTypeList!!.isNotEmpty())
            for (i in 0..(mOperationTypeList!!.size - 1)) {
                addOperationTypeButton(i, mOperationTypeList!![i])
            }

        // Because the buttons now exist, this call can find and check the matching button; before
        // the list arrives, getOperationTypeIndex returns -1.
        changeSelectOperation(curOperationType)
    }

    /**
     * Replaces the whole cache with the view model's map, so the pickers and changeSelectOperation
     * see every column it holds.
     */
    private val operationTypeDetailMapObserver = Observer<HashMap<String, String>> { map ->
        mOperationTypeDetailMap = map
    }

    /**
     * Stores the province/city tree that showAddressSelectDialog needs before it can build its
     * dialog.
     */
    private val locationBeanObserver = Observer<List<LocationChildBean>> { list ->
        addressLocationBean = list
    }

    /**
     * Null until the location data arrives; the address picker retries the load while it is still
     * null.
     */
    private var addressLocationBean: List<LocationChildBean>? = null


    /**
     * Inflates one radio button per type, carrying the type value as tag and the display name as
     * text, so the listener can recover the type from the tag.
     */
    private fun addOperationTypeButton(position: Int, operationType: InstructionOptType) {
        val operationLayout: AppCompatRadioButton =
            LayoutInflater.from(this).inflate(R.layout.module_instruction_item_instruction_operation_type,
                findViewById<RadioGroup>(R.id.group_operation_type), false) as AppCompatRadioButton
        operationLayout.apply {
            tag = operationType.value
            text = operationType.name
            setOnCheckedChangeListener(optTypeChangeListener)
        }
        // Button id equals its index, and children are added in list order, so getChildAt(pos) and
        // the id agree as long as the group holds only these buttons.
        operationLayout.id = position
        var params: RadioGroup.LayoutParams = RadioGroup.LayoutParams(
            RadioGroup.LayoutParams.WRAP_CONTENT,
            RadioGroup.LayoutParams.MATCH_PARENT
        )
        // The first button gets a 32 left margin, the last gets 20 left and 32 right, and the
        // others 20 left; with a single type, only the first case matches.
        when (position) {
            0 -> {
                params.setMargins(resources.getDimension(R.dimen.qb_px_32).toInt(), 0, 0, 0)
            }
            mOperationTypeList!!.size - 1 -> {
                params.setMargins(
                    resources.getDimension(R.dimen.qb_px_20).toInt(),
                    0,
                    resources.getDimension(R.dimen.qb_px_32).toInt(),
                    0
                )
            }
            else -> {
                params.setMargins(resources.getDimension(R.dimen.qb_px_20).toInt(), 0, 0, 0)
            }
        }

        findViewById<RadioGroup>(R.id.group_operation_type).addView(operationLayout, params)
    }

    /**
     * Reacts only to a button becoming checked; unchecks and repeats for the button already
     * current are ignored.
     */
    private val optTypeChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                // Checking a button from code in changeOperationUI also lands here; once
                // curSelectButtonId equals that id, the call does not re-enter
                // changeSelectOperation.
                if (curSelectButtonId == null || buttonView!!.id != curSelectButtonId) {
                    curSelectButtonId = buttonView!!.id
                    curOperationType = buttonView.tag.toString()
                    changeSelectOperation(curOperationType)
                }
            }
        }
    }

    /**
     * Asks the view model for the type's option JSON only when the cache lacks that type's column,
     * then switches the visible panel.
     */
    private fun changeSelectOperation(operationTypeValue: String) {
        // Types listed in TYPE_COLUMNS are looked up by their column name; any other type value,
        // such as voice_reply, is looked up under its own name.
        if (!mOperationTypeDetailMap.containsKey(TYPE_COLUMNS[operationTypeValue] ?: operationTypeValue)) {
            viewModel.getInstructionTypeDetail(mExecType, operationTypeValue)
        }
        changeOperationUI(operationTypeValue)
    }

    companion object {
        const val OPERATION_TYPE_VOICE_REPLY = "voice_reply"
        const val OPERATION_TYPE_MUSIC = "music"
        const val OPERATION_TYPE_NEWS = "news"
        const val OPERATION_TYPE_WEATHER = "weather"
        // The option column the details of each type fill in the map.
        val TYPE_COLUMNS = mapOf(OPERATION_TYPE_NEWS to "newsType", OPERATION_TYPE_MUSIC to "hobby", OPERATION_TYPE_WEATHER to "date")
    }

    /**
     * Hides all four panels, checks and centres the matching type button, then shows only the
     * panel for the given type; an unknown type leaves every panel hidden.
     */
    private fun changeOperationUI(operationTypeValue: String) {

        findViewById<LinearLayout>(R.id.layout_operation_voice_reply).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_operation_play_music).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_operation_boardcast_news).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_operation_boardcast_weather).visibility = View.GONE
        // A result of -1, meaning the list is not loaded or the value is absent, skips the button
        // step but still updates the panels.
        val pos = getOperationTypeIndex(operationTypeValue)
        if (pos != -1) {
            var radioButton: CompoundButton =
                findViewById<RadioGroup>(R.id.group_operation_type).getChildAt(pos) as CompoundButton
            radioButton.isChecked = true
            scrollSelectButton(radioButton)
        }
        when (operationTypeValue) {
            OPERATION_TYPE_VOICE_REPLY -> {
                findViewById<LinearLayout>(R.id.layout_operation_voice_reply).visibility =
                    View.VISIBLE
            }
            OPERATION_TYPE_MUSIC -> {
                findViewById<LinearLayout>(R.id.layout_operation_play_music).visibility =
                    View.VISIBLE
            }
            OPERATION_TYPE_NEWS -> {
                findViewById<LinearLayout>(R.id.layout_operation_boardcast_news).visibility =
                    View.VISIBLE
            }
            OPERATION_TYPE_WEATHER -> {
                findViewById<LinearLayout>(R.id.layout_operation_boardcast_weather).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * 实时修改(添加 编辑)操作属性后
     * 以及每次选择另一属性按钮后返回该属性的序号
     * @param operationTypeValue 属性赋值
     * @return 返回该属性的序号 pos
     */
    private fun getOperationTypeIndex(operationTypeValue: String): Int {
        if (mOperationTypeList == null || mOperationTypeList!!.isEmpty()) {
            return -1
        }
        // Linear scan comparing each type's value; the in-loop check returns -1 on the last index,
        // and the final return covers the loop never matching.
        for (index in 0..(mOperationTypeList!!.size - 1)) {
            if (mOperationTypeList!![index].value!!.equals(operationTypeValue)) {
                return index
            }
            if (index == (mOperationTypeList!!.size - 1)) {
                return -1
            }
        }
        return -1
    }

    /**
     * 滚动操作类型分组，使选中的按钮移到屏幕中间附近
     * @param child
     */
    private fun scrollSelectButton(child: CompoundButton?) {
        // The scroll amount is the button's offset from the visible left edge minus half the
        // screen width, which puts the button's left edge near the middle.
        if (child == null) {
            return
        }
        // A left of 0 is treated as not yet laid out, so the measurement is posted to run after
        // layout; the first button also has left 0 and takes this path too.
        if (child.left == 0) {
            child.post {
                var selectButtonLeft =
                    child.left - findViewById<HorizontalScrollView>(R.id.scroll_operation_group).scrollX
                var center = ScreenUtil.getScreenWidth(mContext) / 2
                findViewById<HorizontalScrollView>(R.id.scroll_operation_group).smoothScrollBy(
                    selectButtonLeft - center,
                    0
                )
            }
        } else {
            // Example: with left 600, scrollX 100 and a screen width of 1080, selectButtonLeft is
            // 500 and center is 540, so the group scrolls by -40.
            var selectButtonLeft =
                child.left - findViewById<HorizontalScrollView>(R.id.scroll_operation_group).scrollX
            var center = ScreenUtil.getScreenWidth(mContext) / 2
            findViewById<HorizontalScrollView>(R.id.scroll_operation_group).smoothScrollBy(
                selectButtonLeft - center,
                0
            )
        }
    }

    /**
     * 播放新闻 选择 弹窗
     */
    private var selectNewsTypeDialog: OperationSingleTypeSelectDialog? = null
    /**
     * The dialog is created once and reused, and it is re-shown with the current value so that
     * value is pre-selected.
     */
    fun showSelectNewsDialog() {
        if (selectNewsTypeDialog != null) {
            selectNewsTypeDialog!!.show(selectNewsTypeValue)
        } else {
            val newsTypeList: List<InstructionOptTypeSelectValue>?
            if (mOperationTypeDetailMap.containsKey("newsType")) {
                // The "newsType" column holds a JSON array that Gson parses into choice objects,
                // each with a name and a value.
                newsTypeList = Gson().fromJson<List<InstructionOptTypeSelectValue>>(
                    mOperationTypeDetailMap["newsType"],
                    object : TypeToken<ArrayList<InstructionOptTypeSelectValue>>() {
                    }.type
                )
            } else {
                newsTypeList = null
            }
            // With no cached choices, the user sees a toast and the details are requested again;
            // the next tap can build the dialog once the map is updated.
            if (newsTypeList == null) {
                ToastUtil.show(this, "获取新闻类型失败")
                viewModel.getInstructionTypeDetail(mExecType, OPERATION_TYPE_NEWS)
                return
            }

            // The chosen value is saved for commit, and the label shows the display name.
            selectNewsTypeDialog =
                OperationSingleTypeSelectDialog(
                    this,
                    selectNewsTypeValue,
                    newsTypeList,
                    object : OperationSingleTypeSelectDialog.OnNewsTypeSelectListener {
                        override fun onNewsTypeSelect(value: InstructionOptTypeSelectValue?) {
                            selectNewsTypeDialog!!.dismiss()
                            selectNewsTypeValue = value?.value
                            findViewById<TextView>(R.id.tv_select_news_type).text = value?.name
                        }
                    },
                    true
                )
            if (selectNewsTypeDialog != null) {
                selectNewsTypeDialog!!.show(selectNewsTypeValue)
            }
        }
    }

    /**
     * 广播天气 日期 选择 弹窗
     */
    private var selectWeatherDateDialog: OperationSingleTypeSelectDialog? = null
    /**
     * Same lazy build, retry and reuse pattern as the news picker, fed by the "date" column and
     * writing selectWeatherDateValue.
     */
    fun showSelectWeatherDateDialog() {
        if (selectWeatherDateDialog != null) {
            selectWeatherDateDialog!!.show(selectWeatherDateValue)
        } else {
            val weatherDateList: List<InstructionOptTypeSelectValue>?
            if (mOperationTypeDetailMap.containsKey("date")) {
                weatherDateList = Gson().fromJson<List<InstructionOptTypeSelectValue>>(
                    mOperationTypeDetailMap["date"],
                    object : TypeToken<ArrayList<InstructionOptTypeSelectValue>>() {
                    }.type
                )
            } else {
                weatherDateList = null
            }
            if (weatherDateList == null) {
                ToastUtil.show(this, "获取天气日期失败")
                viewModel.getInstructionTypeDetail(mExecType, OPERATION_TYPE_WEATHER)
                return
            }
            selectWeatherDateDialog =
                OperationSingleTypeSelectDialog(
                    this,
                    selectWeatherDateValue,
                    weatherDateList,
                    object : OperationSingleTypeSelectDialog.OnNewsTypeSelectListener {
                        override fun onNewsTypeSelect(value: InstructionOptTypeSelectValue?) {
                            selectWeatherDateDialog!!.dismiss()
                            selectWeatherDateValue = value?.value
                            findViewById<TextView>(R.id.tv_select_weather_date).text = value?.name
                        }
                    },
                    false
                )

            if (selectWeatherDateDialog != null) {
                selectWeatherDateDialog!!.show(selectWeatherDateValue)
            }
        }
    }


    /**
     * 播放音乐 选择 弹窗
     */
    private var selectMusicDialog: OperationMusicTypeDialog? = null
    /**
     * Same lazy pattern, fed by the "hobby" column; the selection has two parts, a hobby and a
     * value within it.
     */
    fun showSelectMusicDialog() {
        if (selectMusicDialog != null) {
            selectMusicDialog!!.show(selectMusicTypeHobby, selectMusicTypeValue)
        } else {
            val musicTypeList: List<Map<String, List<String>>>?
            if (mOperationTypeDetailMap.containsKey("hobby")) {
                // The JSON is a list of maps, each from a hobby key to its list of value strings.
                musicTypeList = Gson().fromJson<List<Map<String, List<String>>>>(
                    mOperationTypeDetailMap["hobby"],
                    object : TypeToken<List<Map<String, List<String>>>>() {
                    }.type
                )
            } else {
                musicTypeList = null
            }
            if (musicTypeList == null) {
                ToastUtil.show(this, "获取音乐类型失败")
                viewModel.getInstructionTypeDetail(mExecType, OPERATION_TYPE_MUSIC)
                return
            }
            selectMusicDialog = OperationMusicTypeDialog(
                this,
                musicTypeList,
                object : OperationMusicTypeDialog.OnMusicTypeSelectListener {
                    // Both parts are stored, and the label shows them as "hobby|value", the same
                    // form commit saves and initOperationView splits.
                    override fun onMusicTypeSelect(hobby: String?, value: String?) {
                        selectMusicTypeHobby = hobby
                        selectMusicTypeValue = value
                        findViewById<TextView>(R.id.tv_select_music_type).text =
                            "%s|%s".format(selectMusicTypeHobby, selectMusicTypeValue)
                    }
                }
            )
            selectMusicDialog!!.show(selectMusicTypeHobby, selectMusicTypeValue)
        }
    }


    /**
     * 广播天气 选择 地址城市
     */
    private var selectAddressDialog: OperationAddressSelectDialog? = null
    /**
     * Needs the province/city tree from the view model; the dialog is built once and re-shown with
     * the current pair.
     */
    fun showAddressSelectDialog() {
        if (selectAddressDialog != null) {
            selectAddressDialog!!.show(selectAddressProvince, selectAddressCity)
        } else {
            // Until the location data arrives, each tap re-requests it and shows a retry toast.
            if (addressLocationBean == null) {
                viewModel.getAddressData()
                ToastUtil.show(this, "获取省市信息失败,点击重试")
                return
            }
            selectAddressDialog = OperationAddressSelectDialog(
                this,
                addressLocationBean!!,
                object : OperationAddressSelectDialog.OnAddressSelectListener {
                    // Province and city are stored separately; the label collapses an equal pair
                    // to one name.
                    override fun onAddressSelect(province: String?, city: String?) {
                        selectAddressProvince = province
                        selectAddressCity = city
                        if (selectAddressProvince != selectAddressCity) {
                            findViewById<TextView>(R.id.tv_operation_boardcast_weather_city).text =
                                "%s|%s".format(province, city)
                        } else {
                            findViewById<TextView>(R.id.tv_operation_boardcast_weather_city).text =
                                "%s".format(province)
                        }
                    }
                }
            )
            selectAddressDialog!!.show(selectAddressProvince, selectAddressCity)
        }
    }


    /**
     * Loads the user's devices and reconciles cur_device with them, so the device dialog can show
     * a selected entry.
     */
    private fun getDevice() {

        getDevices(object : DevicesCallback {

            override fun onSuccess(model: DeviceModel) {
                devices = model

                if (devices != null && devices!!.user_devices != null) {
                    devices!!.user_devices!!.forEach {
                        // Matching is by alias; when several devices share an alias, the last
                        // match becomes cur_device, and every match is flagged as selected.
                        if (it.alias == cur_device!!.alias) {
                            it.select = true
                            cur_device = it
                        }
                    }
                }

                // No id after matching means there was no current device and no alias match, so
                // the first device becomes the default and its alias is shown.
                if (cur_device!!.device_id.isNullOrEmpty()) {
                    if (devices != null && devices!!.user_devices != null && devices!!.user_devices!!.size > 0) {
                        devices!!.user_devices!![0].select = true
                        cur_device = devices!!.user_devices!![0]
                        findViewById<TextView>(R.id.tv_reply_device_name).text = cur_device!!.alias
                    }
                }
            }

        })
    }

    /**
     * Does nothing until getDevice has returned a list; a new dialog is built on each tap.
     */
    fun showDevice() {
        if (devices == null || devices!!.user_devices == null) {
            return
        }
        deviceDialog = DeviceDialog(this,
            devices?.user_devices,
            object : OnItemClickListener<DeviceModel.DeviceBean> {
                override fun onItemClick(
                    position: Int,
                    view: View,
                    item: DeviceModel.DeviceBean
                ) {
                    // Picking the current device leaves the state untouched.
                    if (cur_device == item) {
                        return
                    }
                    cur_device = item
                    findViewById<TextView>(R.id.tv_reply_device_name).text = item.alias
                }

            })
        deviceDialog!!.show()
    }

    /**
     * Shows a toast for the first missing input of the current type and returns false; types
     * outside the four known ones pass.
     */
    private fun checkBeforeCommit(): Boolean {
        if (cur_device == null || TextUtils.isEmpty(cur_device!!.alias)) {
            ToastUtil.show(this, "请选择回复设备")
            return false
        }

        when (curOperationType) {
            OPERATION_TYPE_VOICE_REPLY -> {
                // Inside apply, this is the Boolean result, so the toast shows only when every row
                // is blank, and that result is returned.
                return voiceItems.any { !TextUtils.isEmpty(it) }.apply {
                    if (!this) {
                        ToastUtil.show(this@InstructionOperationActivity, "请输入回复语料")
                    }
                }
            }
            OPERATION_TYPE_MUSIC -> {
                if (TextUtils.isEmpty(selectMusicTypeHobby) || TextUtils.isEmpty(
                        selectMusicTypeValue
                    )
                ) {
                    ToastUtil.show(this, "请选择音乐偏好")
                    return false
                }
                return true
            }
            OPERATION_TYPE_NEWS -> {
                if (TextUtils.isEmpty(selectNewsTypeValue)) {
                    ToastUtil.show(this, "请选择新闻类型")
                    return false
                }
                return true
            }
            OPERATION_TYPE_WEATHER -> {
                // City is checked before date, so with both missing only the city toast appears.
                if (TextUtils.isEmpty(selectAddressCity) || TextUtils.isEmpty(selectAddressProvince)) {
                    ToastUtil.show(this, "请选择城市")
                    return false
                }
                if (TextUtils.isEmpty(selectWeatherDateValue)) {
                    ToastUtil.show(this, "请选择日期")
                    return false
                }
                return true
            }
        }
        return true
    }

    /**
     * Builds a fresh operation from the current selections instead of changing mOperationData,
     * then posts it and closes.
     */
    fun commitOperationData() {

        if (!checkBeforeCommit()) {
            return
        }
        // All fields start null; only alias, device id and the fields of the chosen type get
        // filled.
        val operation = InstructionOperation(
            null, null, null, null, null, null, null, null, null, null, null
        )
        operation.apply {
            alias = cur_device!!.alias
            clientDeviceId = cur_device!!.device_id
            when (curOperationType) {
                OPERATION_TYPE_VOICE_REPLY -> {

                    // Blank rows are dropped; for example, ["hi", "", "bye", "", ""] becomes the
                    // reply ["hi", "bye"].
                    val list: ArrayList<String> = arrayListOf()
                    voiceItems.forEach {
                        if (!TextUtils.isEmpty(it)) {
                            list.add(it)
                        }
                    }

                    reply = list
                    type = OPERATION_TYPE_VOICE_REPLY
                    name = "播放回复"
                }
                OPERATION_TYPE_MUSIC -> {
                    type = OPERATION_TYPE_MUSIC
                    // The hobby is stored as "hobby|value", and the spoken text uses only the
                    // value.
                    hobby = "%s|%s".format(selectMusicTypeHobby, selectMusicTypeValue)
                    text = "播放%s的歌".format(selectMusicTypeValue)
                    name = "播放音乐"
                }
                OPERATION_TYPE_NEWS -> {
                    type = OPERATION_TYPE_NEWS
                    newsType = selectNewsTypeValue
                    text = "播放%s新闻".format(selectNewsTypeValue)
                    name = "播放新闻"
                }
                OPERATION_TYPE_WEATHER -> {
                    // The city is always stored as "province|city", even when both parts are
                    // equal, because initOperationView splits it on "|".
                    city = "%s|%s".format(selectAddressProvince, selectAddressCity)
                    date = selectWeatherDateValue
                    type = OPERATION_TYPE_WEATHER
                    // With province A, city A and date D, the text is "AD的天气"; with province P and
                    // city C, it is "PCD的天气".
                    if (selectAddressProvince!!.equals(selectAddressCity)) {
                        text = "%s%s的天气".format(selectAddressCity, selectWeatherDateValue)
                    } else {
                        text = "%s%s%s的天气".format(
                            selectAddressProvince,
                            selectAddressCity,
                            selectWeatherDateValue
                        )
                    }
                    name = "播放天气"
                }
            }
        }
        var bundle = Bundle().apply {
            putSerializable("operation", operation)
        }
        // Edits are posted with their original position on the edit channel; anything else goes to
        // the add channel without a position.
        if (mOperationData != null && mOperationPos != null && mOperationPos != -1) {
            bundle.putInt("position", mOperationPos!!)
            LiveEventBus.get<Bundle>("event_instruction_operation_edit").post(bundle)
        } else {
            LiveEventBus.get<Bundle>("event_instruction_operation_add").post(bundle)
        }
        // Finishes right after posting, so the result reaches the caller only through the event
        // bus.
        finish()
    }

    /**
     * On each finger lift, the soft keyboard is hidden if a focused text field exists and the
     * touch fell outside it; the event is always passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_UP -> {
                val v: View? = getCurrentFocus()
                if (v != null && isShouldHideKeyBord(v, ev)) {
                    hideSoftInput(v.getWindowToken())
                }

            }
            else -> {
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * is need hide keyboard
     */
    protected fun isShouldHideKeyBord(v: View, ev: MotionEvent): Boolean {
        // Only an EditText can trigger hiding; any other focused view returns false.
        if (v is EditText) {
            var leftTop = IntArray(2);
            //get input view location
            v.getLocationInWindow(leftTop);
            var left = leftTop[0];
            var top = leftTop[1];
            var bottom = top + v.getHeight();
            var right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside; for example, a
            // field at (40, 300) sized 600x100 keeps touches with x from 41 to 639 and y from 301
            // to 399.
            return if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                // keep the EditText's event
                false
            } else {
                true
            }

        }
        return false
    }

    /**
     * A null token means the view is not attached to a window, so there is nothing to hide.
     */
    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            var im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
            // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
