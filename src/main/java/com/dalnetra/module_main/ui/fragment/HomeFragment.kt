/*
 * Runs the home screen, a single list whose first row is the current device, followed by
 * recommendations, a music banner, a song sheet, anchors and live announcements. On start or when
 * shown, getDevice loads the user's devices and picks and saves the current one. It then asks for
 * music status and calls updateView, which puts the device at row 0 and requests home data for
 * that device. homeObserver rebuilds the shared items list from that data, while bus events and
 * row clicks patch single rows or switch devices. Clock, alert and focus requests carry the row
 * position so that their result observers can update the same row.
 */
package com.dalnetra.module_main.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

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
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.dialog.AlertDialog
import com.dalnetra.module_base.dialog.DeviceDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.model.MusicVipBean
import com.dalnetra.module_base.model.RecommendMusicBean
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.service.IFragmentService
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.MusicStatusListener
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.widget.MusicView
import com.dalnetra.module_main.R
import com.dalnetra.module_main.bean.HomeBean
import com.dalnetra.module_main.bean.RecommendAnchors
import com.dalnetra.module_main.bean.RecommendSkills
import com.dalnetra.module_main.bean.RecommendSkillsOfXinBa
import com.dalnetra.module_main.binder.HomeAnchorBinder
import com.dalnetra.module_main.binder.HomeAnchorItemBinder
import com.dalnetra.module_main.binder.HomeDeviceBinder
import com.dalnetra.module_main.binder.HomeHotSkillBinder
import com.dalnetra.module_main.binder.HomeLiveBinder
import com.dalnetra.module_main.binder.HomeMusicBinder
import com.dalnetra.module_main.binder.HomeNoMusicBinder
import com.dalnetra.module_main.binder.HomeRecommendSkillBinder
import com.dalnetra.module_main.viewmodel.HomeViewModel
import com.dalnetra.tracker.Tracker

/**
 * @Description: 首页
 */
@RouterService(interfaces = [IFragmentService::class], key = ["/home_fragment"])
class HomeFragment : XFragment<HomeViewModel>(), IFragmentService, OnRefreshListener,
    OnItemClickListener<LiveDetail>, HomeAnchorItemBinder.OnAnchorItemClickListener,
    HomeDeviceBinder.OnDeviceClickListener {

    /**
     * Backs the list; initRecycleView must run before anything that calls notify on it.
     */
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Shared with the adapter as its items, so every change here is followed by a notify call;
     * index 0 is kept for the device row.
     */
    private var items = arrayListOf<Any>()
    private var rotateAnim: Animation? = null
    /**
     * Kept so that device and anchor rows can be told to redraw or change state outside a full
     * rebuild.
     */
    private var homeDeviceBinder: HomeDeviceBinder? = null
    private var homeAnchorBinder: HomeAnchorBinder? = null

    private var alertDialog: AlertDialog? = null
    private var deviceDialog: DeviceDialog? = null

    /**
     * Set at the end of initView, once the adapter exists.
     */
    private var viewInit = false
    private var devices: DeviceModel? = null
    /**
     * The selected device. It is replaced by the matching instance from each fresh device list, so
     * its status and music fields are current.
     */
    private var cur_device: DeviceModel.DeviceBean? = null

    /**
     * Appends the current epoch milliseconds, so each call yields a different track name.
     */
    override fun getTrackName(context: Context): String? = "C.00007.0.0." + System.currentTimeMillis()

    override fun getTrackProperties(context: Context): Map<String, Any>? = mapOf("eventId" to "C201110007")

    /**
     * Entry point the router uses to build the fragment; provideInstance serves IFragmentService
     * through it.
     */
    @RouterProvider
    fun getInstance(): HomeFragment = newInstance()

    override fun provideInstance(): Fragment = getInstance()

    override fun initLayoutId(): Int {
        return R.layout.module_main_fragment_home
    }

    fun newInstance(): HomeFragment {
        val args = Bundle()
        val fragment = HomeFragment()
        fragment.arguments = args
        return fragment
    }


    override fun initViewObservable() {
        super.initViewObservable()
        // These observers use the fragment's lifecycle, so they need no manual removal.
        viewModel.homeData.observe(this, homeObserver)
        viewModel.setClockResult.observe(this, setClockResultObserver)
        viewModel.addAlertResult.observe(this, addAlertObserver)
        viewModel.focusResult.observe(this, focusObserver)
        viewModel.unFocusResult.observe(this, unFocusObserver)
        //音乐状态
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).observeForever(musicStatusObserver)
        //设备状态
        LiveEventBus.get("event_device_status_change", DeviceStatusBean::class.java)
            .observeSticky(this, object : Observer<DeviceStatusBean> {
                // A sticky subscription, so the last posted status is delivered on subscribe.
                // Events for other devices are ignored.
                override fun onChanged(t: DeviceStatusBean) {
                    if (cur_device?.device_id == t.data?.device_id) {
                        // A bind event reloads the whole device list; any other event only flips
                        // online/offline on the current device and redraws row 0.
                        if (t.type == "device_bind") {
                            getDevice()
                        } else {
                            cur_device?.status = if (t.onLine) "online" else "offline"
                            if (items.isNotEmpty()) {
                                items[0] = cur_device!!
                                adapter.notifyItemChanged(0)
                            }
                        }
                    }
                }
            })
        //同步关注状态
        LiveEventBus.get("event_anchor_num_focus_change_to_home", AnchorBean::class.java)
            .observeForever(anchorObserver)
        //切换设备
        LiveEventBus.get(
            "event_switch_device",
            DeviceModel.DeviceBean::class.java
        )
            .observe(this, object : Observer<DeviceModel.DeviceBean> {
                override fun onChanged(it: DeviceModel.DeviceBean) {
                    // Clears the flag on the old device and sets it on the new one. The index is
                    // unused and matching uses equals. getDevice then re-resolves the device
                    // against a fresh list.
                    devices!!.user_devices.forEachIndexed { _, deviceBean ->
                        if (deviceBean == cur_device) {
                            deviceBean.isSelect = false
                        }
                        if (deviceBean == it) {
                            deviceBean.isSelect = true
                        }
                    }
                    cur_device = it
                    getDevice()
                    startService()
                }
            })
    }

    override fun initView(view: View) {
        super.initView(view)
        setUserData()
        view.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener(this)
        initRecycleView()
        viewInit = true
        view.findViewById<MusicView>(R.id.frame_music).apply {
            this.setOnClickListener {
                // Disables the view for 1000 ms after a tap so that repeated taps do not open the
                // control screen twice.
                this.isClickable = false
                Tracker.trackView(this, mapOf("eventId" to "C201120013"))
                XCRouter.getInstance().startUri(
                    activity,
                    RouterJump.getRouteURL("/music/control")
                )
                this.postDelayed({ this.isClickable = true }, 1000)
            }
        }
        view.findViewById<MusicView>(R.id.frame_music).setImage("")

    }

    private fun initRecycleView() {
        view?.findViewById<RecyclerView>(R.id.recycleview)?.apply {
            this.layoutManager = LinearLayoutManager(this@HomeFragment.context)
        }
        adapter = MultiTypeAdapter()
        homeDeviceBinder = HomeDeviceBinder(this)
        adapter.register(DeviceModel.DeviceBean::class.java, homeDeviceBinder!!)
        adapter.register(MusicVipBean::class.java, HomeNoMusicBinder())
        adapter.register(RecommendSkillsOfXinBa::class.java, HomeRecommendSkillBinder())
        adapter.register(RecommendSkills::class.java, HomeHotSkillBinder())
        adapter.register(RecommendMusicBean::class.java, HomeMusicBinder(activity))
        homeAnchorBinder = HomeAnchorBinder(this)
        adapter.register(RecommendAnchors::class.java, homeAnchorBinder!!)
        adapter.register(LiveDetail::class.java, HomeLiveBinder(this))
        adapter.items = items
        view?.findViewById<RecyclerView>(R.id.recycleview)?.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // Reloads the stored device on every start so that a choice made on another screen is
        // picked up.
        cur_device = getCurDevice()
        getDevice()
    }

    var isShowing = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
        // Waits for viewInit because getDevice ends in updateView, which notifies the adapter;
        // before initRecycleView the lateinit adapter would throw.
        if (viewInit && isShowing) {
            cur_device = getCurDevice()
            getDevice()
        }
    }

    private fun setUserData() {
        // Reads the cached user JSON from preferences.
        val userModel =
            JSON.parseObject(SPUtils.getData("userinfo", "") as String, UserModel::class.java)
        var phone = userModel?.mobile
        if (phone != null) {
            // Replaces indices 3 to 6 inclusive, so "13812345678" becomes "138****5678".
            phone = userModel?.mobile?.replaceRange(IntRange(3, 6), "****")
        }
        view?.findViewById<TextView>(R.id.tv_title)?.text = "Hi，$phone"
    }

    private fun getDevice() {
        getDevices(object :DevicesCallback{
            override fun onSuccess(model: DeviceModel) {
                devices = model
                var isHas = false
                var deviceList: List<DeviceModel.DeviceBean>? = null
                // A null list leaves deviceList null, so the loop below is skipped and isHas stays
                // false.
                if (devices != null && devices!!.user_devices != null) {
                    deviceList = devices!!.user_devices
                }
                deviceList?.forEach {
                    // Matches by equals and swaps in the fresh instance, marked selected.
                    if (cur_device == it) {
                        it.isSelect = true
                        cur_device = it
                        isHas = true
                    }
                }
                // No saved device, or one no longer in the list, falls back to the first device
                // and starts the service for it.
                if (cur_device == null || !isHas) {
                    cur_device = devices!!.user_devices[0]
                    startService()
                }
                saveCurDevice(cur_device!!)
                getMusicStatus()
                // The switch icon is shown only when there are at least two devices to switch
                // between.
                homeDeviceBinder?.showIvChange(devices!!.user_devices.size > 1)
                setDeviceData()
            }

        })
    }

    private fun startService() {
        // The runnable is posted on the title view with a 1000 ms delay. If the view is gone
        // nothing is posted, and if the activity is detached by then, nothing starts.
        view?.findViewById<TextView>(R.id.tv_title)?.postDelayed(
            object : Runnable {
                override fun run() {
                    activity?.apply {
                        startIflyosService(this)
                    }
                }
            }, 1000
        )
    }

    /**
     * Falls back to the stored device when none was chosen; if both are null the list is left
     * untouched.
     */
    private fun setDeviceData() {
        if (cur_device != null) {
            updateView(cur_device!!)
        } else {
            cur_device = getCurDevice()
            if (cur_device != null) {
                updateView(cur_device!!)
            }
        }
    }

    private fun getMusicStatus() {
        com.dalnetra.module_base.utils.getMusicStatus(object: MusicStatusListener{
            override fun success(bean: MusicStatusBean) {
                // Posts the result on the bus rather than applying it here, so fetched and
                // externally pushed states both reach musicStatusObserver.
                LiveEventBus.get<MusicStatusBean>("event_music_status_change").post(bean)
            }
        })
    }

    private fun updateMusicStatus(model: MusicStatusBean) {
        // With no music the player view is hidden and the play state is skipped. With music it
        // shows the cover, then starts or stops by isPlaying.
        if (model.data?.music != null) {
            view?.findViewById<MusicView>(R.id.frame_music)?.setImage(model.data?.music?.image)
            view?.findViewById<MusicView>(R.id.frame_music)?.show()
            Tracker.trackEvent("1", mapOf("eventId" to "C201120013"))
        } else {
            view?.findViewById<MusicView>(R.id.frame_music)?.hide()
            return
        }
        if (model.isPlaying) {
            view?.findViewById<MusicView>(R.id.frame_music)?.start()
        } else {
            view?.findViewById<MusicView>(R.id.frame_music)?.stop()
        }
    }

    private fun updateView(device: DeviceModel.DeviceBean) {
        // Keeps the device at index 0: an empty list gets it added, an existing device row is
        // replaced, and any other first row gets it inserted before it.
        if (items.isEmpty()) {
            items.add(device)
        } else {
            if (items[0] is DeviceModel.DeviceBean) {
                items[0] = device
            } else {
                items.add(0, device)
            }
        }
        adapter.notifyDataSetChanged()
        if (cur_device != null) {
            // The home data fetched here comes back through homeObserver, which rebuilds the list.
            viewModel.getHomeData(cur_device!!.device_id)
        }

    }

    /**
     * 首页数据
     */
    private val homeObserver: Observer<HomeBean> = Observer {
        // Ends a pull-to-refresh, since onRefresh also lands here.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        // The list is rebuilt from scratch in a fixed order: device, XinBa skills, music banner,
        // hot skills, song sheet, anchors, then each live announcement as its own row.
        items.clear()
        cur_device?.apply {
            items.add(cur_device!!)
        }
        //推荐技能
        val recommendSkillsOfXinBa = it.run { RecommendSkillsOfXinBa(this.recommendSkillsOfXinBa) }
        if (recommendSkillsOfXinBa.skills != null) {
            items.add(recommendSkillsOfXinBa)
        }
        // A device whose music is present but not enabled gets the banner with its redirect URL.
        // For example, music non-null with isEnable false adds the banner and withholds the song
        // sheet below.
        if (cur_device?.music != null && !cur_device!!.music!!.isEnable) {
            items.add(
                MusicVipBean(
                    false,
                    cur_device?.music?.redirect_url,
                    it.run { musicBanner?.musicBannerImgUrl })
            )
        }
        val recommendSkills = it.run { RecommendSkills(this.recommendSkills) }
        if (recommendSkills.skills != null) {
            items.add(recommendSkills)
        }
        if (it.recommendSongSheet != null && it.recommendSongSheet!!.items != null) {
            // In that same case the sheet is only marked non-VIP and not added; it is listed only
            // when music is absent or enabled.
            if (cur_device?.music != null && !cur_device!!.music!!.isEnable) {
                it.recommendSongSheet!!.vip = false
                it.recommendSongSheet!!.redirect_url = cur_device?.music?.redirect_url
            } else {
                it.recommendSongSheet!!.vip = true
                items.add(it.recommendSongSheet!!)
            }
        }
        val recommendAnchors = it.run { RecommendAnchors(this.recommendAnchors) }
        if (recommendAnchors.anchors != null) {
            items.add(recommendAnchors)
        }
        if (it.liveAnnouncements != null && !it.liveAnnouncements.isNullOrEmpty()) {
            //标记第一个直播
            it.liveAnnouncements!![0].isFirst = true
            items.addAll(it.run { liveAnnouncements!! })
        }
        adapter.notifyDataSetChanged()

    }

    /**
     * 设置闹钟
     */
    private var setClockResultObserver: Observer<LiveClockResult> = Observer { result ->
        if (result.result) {
            // The position was captured when the request was sent, and the list may have been
            // rebuilt since (and be shorter), so the row is looked up safely and its type checked
            // before it is changed.
            val item = items.getOrNull(result.position)
            // Marking the row 1 makes onItemClick ignore further taps on it.
            if (item is LiveDetail) {
                item.isSetClock = 1
                adapter.notifyItemChanged(result.position)
                showSuccess("设置成功")
            }
        } else {
            showError(result.msg)
        }
    }
    /**
     * 添加闹钟结果
     */
    private val addAlertObserver: Observer<ClockResult> = Observer { result ->
        if ("0000" == result.code) {
            // Only the code "0000" counts as success; any other code shows the returned message.
            showAlertTips()
            val item = items.getOrNull(result.position)
            if (item is LiveDetail) {
                item.isSetClock = 1
                adapter.notifyItemChanged(result.position)
                // A successful alert chains into setLiveClock for the same row, whose result
                // arrives in setClockResultObserver.
                viewModel.setLiveClock(
                    item.livePlayId,
                    cur_device?.device_id,
                    cur_device?.name,
                    result.position
                )
            }
        } else {
            showError(result.message)
        }
    }
    /**
     * 关注结果
     */
    private val focusObserver = Observer<FocusResultBean> {
        if (it.result) {
            // Flips the flag on the bean carried by the result, which is the one passed from the
            // click, then redraws that anchor position.
            it.anchorBean?.focusFlag = true
            homeAnchorBinder?.notifyItem(it.position)
        } else {
            showError(it.msg)
        }
    }

    /**
     * 取消关注结果
     */
    private val unFocusObserver = Observer<FocusResultBean> {
        if (it.result) {
            it.anchorBean?.focusFlag = false
            homeAnchorBinder?.notifyItem(it.position)
        } else {
            showError(it.msg)
        }
    }
    /**
     * 同步关注状态
     */
    private val anchorObserver = Observer<AnchorBean> {
        // Applies focus changes made on other screens, which arrive through the bus.
        homeAnchorBinder?.notifyItem(it)
    }

    /**
     * 音乐状态更新
     */
    private var musicStatusObserver: Observer<MusicStatusBean> = Observer {
        updateMusicStatus(it)
    }

    private fun showDevice() {
        // Does nothing until getDevice has loaded a device list.
        if (devices == null || devices!!.user_devices == null) {
            return
        }
        deviceDialog =
            DeviceDialog(requireContext(), devices!!.user_devices,
                object : OnItemClickListener<DeviceModel.DeviceBean> {
                    override fun onItemClick(position: Int, view: View, item: DeviceModel.DeviceBean) {
                        // The device row leaves its selected look on any pick or dismiss. Picking
                        // the current device does nothing more; any other pick posts
                        // event_switch_device, which the observer in initViewObservable handles.
                        homeDeviceBinder?.select(false)
                        if (cur_device == item) return
                        LiveEventBus.get<DeviceModel.DeviceBean>("event_switch_device").post(item)
                    }
                })
        deviceDialog?.setOnDismissListener {
            homeDeviceBinder?.select(false)
        }
        deviceDialog?.show()
        // Shows the device row as active while the chooser is open.
        homeDeviceBinder?.select(true)
    }

    private fun showAlertTips() {
        // One alert dialog is created on first use and reused afterwards.
        if (alertDialog != null) {
            alertDialog?.show()
        } else {
            alertDialog = AlertDialog(context)
            alertDialog?.show()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Without a current device there is no device id, so no request is made.
        if (cur_device != null) {
            viewModel.getHomeData(cur_device!!.device_id)
        }
    }

    /**
     * 设置闹钟
     */
    override fun onItemClick(position: Int, view: View, item: LiveDetail) {
        // A live row already set (isSetClock 1) ignores taps. Otherwise the row position is passed
        // along so that the result observer can mark the same row.
        if (1 == item.isSetClock) {
            return
        }
        viewModel.setLiveClock(item.livePlayId, cur_device?.device_id, cur_device?.name, position)
    }

    /**
     * 关注、取消关注
     */
    override fun onItemClick(position: Int, view: View, item: AnchorBean) {
        // The current focusFlag decides between unfocusing and focusing. The bean and position are
        // passed so that the result updates this same item.
        if (item.focusFlag) {
            //已经关注、取消关注
            viewModel.unFocusAnchor(item.id, position, item)
        } else {
            viewModel.focusAnchor(item.id, cur_device?.device_id, cur_device?.name, position, item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two bus observers were registered with observeForever, which is not tied to the
        // lifecycle, so they must be removed here.
        LiveEventBus.get("event_anchor_num_focus_change_to_home", AnchorBean::class.java)
            .removeObserver(anchorObserver)
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).removeObserver(musicStatusObserver)
    }

    override fun onDeviceClick() {
        // Callback from the device row; opens the device chooser.
        showDevice()
    }
}
