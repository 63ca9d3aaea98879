/*
 * Shows the skill page: a header for the current user and device, with a refreshable list of skill
 * rows followed by live rows, and booking a reminder clock for a live item. initView loads devices
 * and the user header, then builds the adapter and asks the view model for skills. The skill
 * observer refills the shared items list and then requests lives, which the live observer appends,
 * so skill rows always come before live rows. Picking a device in the dialog posts an event bus
 * message whose observer updates the selection, saves it and reloads devices. Clicking a live row
 * calls addSingleAlert, and addAlertObserver then marks that row as having a clock.
 */
package com.dalnetra.module_skill.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterProvider
import com.sankuai.waimai.router.annotation.RouterService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.dialog.AlertDialog
import com.dalnetra.module_base.dialog.DeviceDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.service.IFragmentService
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.AvatarView
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.binder.LiveBinder
import com.dalnetra.module_skill.binder.SkillBinder
import com.dalnetra.module_skill.viewmodel.SkillViewModel

/**
 * @Description  技能页
 */
@RouterService(interfaces = [IFragmentService::class], key = ["/skill_fragment"])
class SkillFragment : XFragment<SkillViewModel>(), IFragmentService,
    OnItemClickListener<LiveDetail>,OnRefreshListener {
    override fun initLayoutId(): Int {
        return R.layout.module_skill_fragment_skill
    }

    /**
     * Attaches an empty argument Bundle, so a new instance starts with no arguments.
     */
    fun newInstance(): SkillFragment {
        val args = Bundle()
        val fragment = SkillFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * The router calls this provider to build the fragment registered under "/skill_fragment".
     */
    @RouterProvider
    fun getInstance(): SkillFragment {
        return newInstance()
    }

    /**
     * Hands back a new fragment from getInstance rather than this one.
     */
    override fun provideInstance(): Fragment {
        return getInstance()
    }

    /**
     * Created in initRecycleView, so the observers below must not fire before the view is set up.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * The one list the adapter shows: skill rows from index 0, then live rows appended after them.
     */
    var items: ArrayList<Any> = ArrayList()

    override fun initViewObservable() {
        super.initViewObservable()

        viewModel.skillList.observe(this, skillObserver)

        viewModel.liveList.observe(this, liveObserver)

        viewModel.setClockResult.observe(this, setClockResultObserver)

        viewModel.addAlertResult.observe(this, addAlertObserver)

        // Posted by showDevice when the user picks a different device; the observer runs for this
        // fragment's lifetime.
        LiveEventBus.get("event_switch_device", DeviceModel.DeviceBean::class.java).observe(this, object:
            Observer<DeviceModel.DeviceBean> {
            override fun onChanged(item:  DeviceModel.DeviceBean) {
                // Expects getDevice to have loaded devices already; clears the old selection and
                // sets the new one in one pass.
                devices!!.user_devices.forEach {
                    if(it == cur_device){
                        it.isSelect = false
                    }
                    if(it==item){
                        it.isSelect = true
                    }
                }

                cur_device = item

                saveCurDevice(item)

                // Updates the header from the new cur_device right away, before the fresh device
                // list arrives.
                setDeviceData()
                //切换到当前的设备，并刷新数据
                getDevice()

                // Called after every device switch, once the new device is saved.
                startIflyosService(requireActivity())
            }
        });
    }

    var skillObserver: Observer<List<SkillBean>> =
        object : Observer<List<SkillBean>> {
            override fun onChanged(list: List<SkillBean>) {
                // Ends the pull-to-refresh animation even when the new list is empty.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
                // An empty skill list leaves the old rows in place and loads no lives.
                if (list.isNotEmpty()) {
                    items.clear()
                    // The list was just cleared, so inserting at 0 puts skills first and lives,
                    // loaded next, after them.
                    items.addAll(0, list)
                    adapter.notifyDataSetChanged()
                    // Lives are requested only after skills arrive, which keeps the
                    // skills-then-lives order in items.
                    viewModel.loadLiveList()
                }
            }
        }

    var liveObserver: Observer<List<LiveDetail>?> =
        object : Observer<List<LiveDetail>?> {
            override fun onChanged(list: List<LiveDetail>?) {
                if (!list.isNullOrEmpty()) {
                    // Only the first entry of each live batch gets isFirst set.
                    list[0].isFirst = true
                }
                // Appends with no clear; the skill observer has already cleared items before this
                // load.
                list?.let { items.addAll(it) }
                adapter.notifyDataSetChanged()
            }
        }

    override fun initView(parent: View) {
        super.initView(parent)

        getDevice()
        setUserData()

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener(this);

        initRecycleView()
        // Set only after the adapter exists, so setUserVisibleHint won't reload devices before
        // then.
        viewInit = true

        requireView().findViewById<ConstraintLayout>(R.id.con_content).run {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Each header button turns off its own clicks for 1000 ms after a tap, so a
                    // quick double tap opens the target only once.
                    isClickable = false
                    v.run {
                        // Passes the current device to the device info page as a Serializable
                        // extra; it may be null before devices load.
                        XCRouter.getInstance()
                            .startUri(activity, RouterJump.getRouteURL("/user/device/info"), Bundle().apply { putSerializable("device", cur_device) })

                    }
                    postDelayed({
                        isClickable = true
                    }, 1000)
                }
            })
        }

        requireView().findViewById<TextView>(R.id.tv_change).run {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    isClickable = false
                    v.run {
                        showDevice()
                    }
                    postDelayed({
                        isClickable = true
                    }, 1000)
                }
            })
        }

        requireView().findViewById<ImageView>(R.id.iv_add).run {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    isClickable = false
                    v.run {
                        // Opens the bind page through RouterJump.
                        RouterJump.toBind(activity)
                    }
                    postDelayed({
                        isClickable = true
                    }, 1000)
                }
            })
        }
    }

    private fun initRecycleView() {
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        adapter = MultiTypeAdapter()
        adapter.register(SkillBean::class.java, SkillBinder())
        adapter.register(LiveDetail::class.java, LiveBinder(this@SkillFragment))
        adapter.items = items
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = adapter

        // Starts the skill load whose observer also triggers the live load.
        viewModel.loadSkillList()
    }

    override fun onStart() {
        super.onStart()
        // Reloads the device list each time the fragment starts, so changes made on other pages
        // show up.
        getDevice()
    }

    private var alertDialog: AlertDialog? = null

    var setClockResultObserver: Observer<LiveClockResult?> =
        object : Observer<LiveClockResult?> {
            override fun onChanged(result: LiveClockResult?) {

            }
        }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
        // Reloads only when the view is built and the fragment has become visible to the user.
        if (viewInit && isShowing) {
            getDevice()
        }
    }

    var viewInit: Boolean = false
    var isShowing: Boolean = false

    private fun setUserData() {
        // Reads the user JSON saved under "userinfo" and expects it to parse into a UserModel.
        val user: UserModel = JSON.parseObject(
            SPUtils.getData("userinfo", "") as String,
            UserModel::class.java
        )
        // Replaces indices 3 through 6 with four stars, e.g. "12345678901" becomes "123****8901".
        var mobile: String? = user.mobile?.replaceRange(3..6, "****").toString()

        requireView().findViewById<TextView>(R.id.tv_title).text = "Hi，$mobile"

        requireView().findViewById<AvatarView>(R.id.iv_title).setImage("")
    }

    private var devices: DeviceModel? = null

    private var cur_device: DeviceModel.DeviceBean? = null

    private var deviceDialog: DeviceDialog? = null

    /**
     * Loads devices asynchronously; the callback updates the header once the list arrives.
     */
    private fun getDevice() {
        getDevices(object : DevicesCallback {
            override fun onSuccess(model: DeviceModel) {
                devices = model
                // Finds the entry equal to the current device, marks it selected and keeps that
                // fresh instance as cur_device.
                devices?.user_devices?.forEach {
                    if(it == cur_device){
                        it.isSelect = true
                        cur_device = it
                    }
                }

                requireView().findViewById<TextView>(R.id.tv_change).also {
                    // Hides the switch button when exactly one device is bound, since there is
                    // nothing to switch to.
                    it.visibility = if (devices!!.user_devices.size == 1) View.GONE else View.VISIBLE
                }

                setDeviceData()
            }
        })
    }

    private fun setDeviceData() {
        // With no current device yet, falls back to the one getCurDevice returns; if that is null
        // too, the header is left unchanged.
        if (cur_device != null) {
            cur_device?.let {
                updateView(it)
            }
        } else {
            cur_device = getCurDevice()
            cur_device?.let {
                updateView(it)
            }
        }
    }

    private fun updateView(bean: DeviceModel.DeviceBean) {
        // Counts as online unless status is exactly "offline", so a null status also shows as
        // online.
        val isOnline = "offline" != bean.status
        //在线view
        requireView().findViewById<ImageView>(R.id.iv_online).isSelected = isOnline
        requireView().findViewById<TextView>(R.id.tv_online).isSelected = isOnline
        requireView().findViewById<TextView>(R.id.tv_online).text = if (isOnline) "在线" else "离线"

        requireView().findViewById<TextView>(R.id.tv_location).text = "|   ${bean.zone}"
        requireView().findViewById<TextView>(R.id.tv_name).text = bean.alias
    }

    internal fun showDevice() {
        // 跳转到设备切换弹窗
        if (devices == null || devices?.user_devices == null) return
        // Builds a new dialog on every call over the current device list.
        deviceDialog =
            DeviceDialog(requireContext(), devices?.user_devices, object :
                OnItemClickListener<DeviceModel.DeviceBean> {
                override fun onItemClick(
                    position: Int,
                    view: View,
                    item: DeviceModel.DeviceBean
                ) {
                    // Picking the device that is already current does nothing; any other choice
                    // goes through the event bus observer.
                    if(cur_device == item) return
                    LiveEventBus.get<DeviceModel.DeviceBean>("event_switch_device").post(item);
                }
            })
                deviceDialog?.show()
    }

    override fun onItemClick(position: Int, view: View, item: LiveDetail) {
        //添加闹钟
        if (item.startTime - 5 * 60 * 1000 < System.currentTimeMillis()) {
            ToastUtil.show("即将开播")
            return
        }
        cur_device?.let {
            // Clock time is in seconds, 5 minutes before start: startTime 10,000,000 ms gives
            // 10,000 - 300 = 9,700 s.
            var bean: SingleClockBean = SingleClockBean(
                it.device_id,
                (item.startTime / 1000 - 5 * 60).toInt(),
                item.player + item.livePlatformDesc + "提醒",
                1,
                null
            )
            // Passes the clicked position along so addAlertObserver can find the row again.
            viewModel.addSingleAlert(bean, position)
        }
    }

    /**
     * The position is the clicked row, passed through addSingleAlert, and is used to find the same
     * entry in items; a list rebuilt shorter since has none there. Only LiveDetail rows get marked
     * as having a clock.
     */
    private val addAlertObserver: Observer<ClockResult> = Observer {
        // Only the code "0000" counts as success; any other code shows the server message.
        if ("0000" == it.code) {
            //添加成功的提示
            showAlertTips()
            // 修改按钮的颜色
            var item = items.getOrNull(it.position)
            if (item is LiveDetail) {
                item.isSetClock = 1
                adapter.notifyItemChanged(it.position)

                // Reports the clock to the view model only after the row has been marked locally.
                viewModel.setLiveClock(item.livePlayId)
            }
        } else {
            showError(it.message)
        }
    }

    /**
     * Makes one AlertDialog on first use and shows the same one again afterwards.
     */
    private fun showAlertTips() {
        if (alertDialog != null) {
            alertDialog?.show()
        } else {
            alertDialog = AlertDialog(context)
            alertDialog?.show()
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Only reloads skills; the skill observer then reloads lives and finishes the refresh.
        viewModel.loadSkillList()
    }
}
