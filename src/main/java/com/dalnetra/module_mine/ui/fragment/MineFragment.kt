/*
 * Shows the account tab: a masked mobile number from stored user info, the user's devices as
 * either one card or a swipeable banner, a set of navigation rows and a logout flow. initView
 * wires the click handlers, fills in the user data, starts two server requests that decide which
 * optional rows are shown, and subscribes to the update red point. Device data is fetched through
 * getDevices when the fragment starts, when it becomes visible after its view is ready, or when a
 * device status event arrives. Each fetch stores its result in deviceModel and rebuilds the device
 * area through setDeviceData, which keeps the banner position in curPage across rebuilds.
 */
package com.dalnetra.module_mine.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.obribex.view.banner.BannerPagerAdapter
import com.obribex.view.banner.BannerView
import com.obribex.view.banner.magic.GalleryPageTransformer
import com.obribex.view.banner.view.BannerViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterProvider
import com.sankuai.waimai.router.annotation.RouterService
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.dialog.TipsDialog
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.model.UpgradeBean
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.service.IFragmentService
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.widget.AvatarView
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.api.UserApi
import com.dalnetra.module_mine.bean.MineInvisibleBean
import com.dalnetra.tracker.Tracker

/**
 * Registered with the router under the key "/mine_fragment" as an IFragmentService, so other
 * modules can obtain this tab through that interface.
 */
@RouterService(interfaces = [IFragmentService::class], key = ["/mine_fragment"])
class MineFragment : XFragment<XViewModel>(), IFragmentService,
    View.OnClickListener {
    /**
     * Holds the last value passed to setUserVisibleHint; together with viewInit it decides whether
     * a visibility change triggers a device fetch.
     */
    var isShowing = false
    var deviceModel: DeviceModel? = null

    /**
     * Becomes true inside initView once the click handlers are wired, so setUserVisibleHint cannot
     * fetch devices before the view exists.
     */
    var viewInit = false

    /**
     * Banner page last selected by the user; it is restored when setDeviceData rebuilds the banner
     * after a new fetch.
     */
    private var curPage = 0

    /**
     * Appends the current time in milliseconds, so each call returns a different track name.
     */
    override fun getTrackName(context: Context): String? {
        return "C.00011.0.0.${System.currentTimeMillis()}"
    }

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf(Pair("eventId", "C201110011"))
    }

    override fun initLayoutId(): Int {
        return R.layout.module_mine_fragment_mine
    }

    /**
     * Builds a separate fragment with an empty argument Bundle; no state of the instance this is
     * called on, such as curPage or deviceModel, carries over.
     */
    private fun newInstance(): MineFragment {
        val bundle = Bundle()
        val fragment = MineFragment()
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Marked with the router's provider annotation; like provideInstance, it returns a new
     * fragment from newInstance rather than this object.
     */
    @RouterProvider
    fun getInstance(): MineFragment {
        return newInstance()
    }

    override fun provideInstance(): Fragment {
        return getInstance()
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // Sticky subscription: a status event posted before this fragment subscribed is still
        // delivered once, which triggers a fetch; the event payload itself is ignored.
        LiveEventBus.get("event_device_status_change", DeviceStatusBean::class.java)
            .observeSticky(this, object : Observer<DeviceStatusBean> {
                override fun onChanged(t: DeviceStatusBean?) {
                    getUserDevice()
                }
            })
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
    }

    /**
     * Wires the nine rows through singleClick, then loads the user data and starts both visibility
     * requests; those requests and the red point observer all call requireView, so they must run
     * after the view is created.
     */
    override fun initView(view: View?) {
        super.initView(view)
        requireView().findViewById<View>(R.id.mine_about_me_rl).singleClick(this)
        requireView().findViewById<View>(R.id.mine_settings_rl).singleClick(this)
        requireView().findViewById<View>(R.id.mine_alarm_clock_rl).singleClick(this)
        requireView().findViewById<View>(R.id.tv_add).singleClick(this)
        requireView().findViewById<View>(R.id.mine_alarm_clock_rl2).singleClick(this)
        requireView().findViewById<View>(R.id.mine_anchor_rl).singleClick(this)
        requireView().findViewById<View>(R.id.mine_custom_instruction).singleClick(this)
        requireView().findViewById<View>(R.id.mine_iot_rl).singleClick(this)
        requireView().findViewById<View>(R.id.mine_guild_rl).singleClick(this)
        viewInit = true
        setUserData()
        getIotVisible()
        getIotGuildVisible()
        // Sticky, like the device observer above, so the red point also shows an update found by
        // the check Main starts before this tab exists.
        LiveEventBus.get("event_update_apk_tip", UpgradeBean::class.java).observeSticky(this, object : Observer<UpgradeBean> {
            // isUpdate true shows the red point; any other value hides it, so a later event with
            // no update clears an earlier one.
            override fun onChanged(data: UpgradeBean) {
                if (data.isUpdate){
                    requireView().findViewById<ImageView>(R.id.red_point_view).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.red_point_view).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Disables the view for [delayMillis] after each click so repeated taps are ignored.
     */
    private fun View.singleClick(listener: View.OnClickListener?, delayMillis: Long = 1000L) {
        setOnClickListener {
            // Clickability is switched off before the listener runs, so taps during navigation are
            // ignored; with a null listener the view is still blocked for the delay.
            isClickable = false
            listener?.onClick(this)
            // Re-enables the view on its own message queue after delayMillis, 1000 ms by default.
            postDelayed({ isClickable = true }, delayMillis)
        }
    }

    /**
     * Reads the stored "userinfo" JSON and shows its mobile number with four digits masked; a null
     * parse result or null mobile leaves the text empty.
     */
    private fun setUserData() {
        val userdata =
            JSON.parseObject(SPUtils.getData("userinfo", "") as String, UserModel::class.java)
        val mobile = userdata?.let {
            // Indices 3 to 6 inclusive are replaced, so "12345678901" becomes "123****8901".
            it.mobile?.replaceRange(3..6, "****")
        };
        requireView().findViewById<TextView>(R.id.tv_mobile).text = mobile
        requireView().findViewById<AvatarView>(R.id.iv_icon).setImage("")
    }

    /**
     * Rebuilds the device area from deviceModel; nothing changes when the model or its device list
     * is null.
     */
    private fun setDeviceData() {
        deviceModel?.user_devices?.let {
            // Exactly one device gets the fixed single card; any other count, zero included, goes
            // to the banner branch.
            if (it.size == 1) {
                val tv_name: TextView = findViewById(R.id.tv_name)
                val iv_online: ImageView = findViewById(R.id.iv_online)
                val tv_online: TextView = findViewById(R.id.tv_online)
                val tv_location: TextView = findViewById(R.id.tv_location)

                it[0].let {
                    // Any status other than exactly "offline", null included, counts as online and
                    // sets the selected state used for the indicator.
                    val online = "offline" != it.status
                    iv_online.isSelected = online
                    tv_online.isSelected = online
                    tv_online.text = if (online) "在线" else "离线"
                    tv_location.text = "|   ${it.zone}"
                    tv_name.text = it.alias
                    requireView().findViewById<View>(R.id.device_single).visibility = View.VISIBLE
                    requireView().findViewById<BannerView>(R.id.bannner).visibility = View.GONE
                    requireView().findViewById<View>(R.id.device_single)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val bundle = Bundle()
                                // The tapped device object goes to the device info screen as a
                                // Serializable under the key "device".
                                bundle.putSerializable("device", it)
                                XCRouter.getInstance().startUri(
                                    activity,
                                    RouterJump.getRouteURL("/user/device/info"),
                                    bundle
                                )
                            }
                        })


                }

            } else {
                requireView().findViewById<View>(R.id.device_single).visibility = View.GONE
                requireView().findViewById<BannerView>(R.id.bannner).visibility = View.VISIBLE
                // The adapter reads the list captured on this rebuild, so a later fetch only takes
                // effect when setDeviceData installs a new adapter.
                val adapter = object : BannerPagerAdapter(false) {

                    override fun getTruthCount(): Int {
                        return it.size
                    }

                    override fun getItem(container: ViewGroup?, position: Int): View {
                        val view = LayoutInflater.from(context)
                            .inflate(R.layout.mine_device_item, container, false)
                        val constrain: ConstraintLayout = view.findViewById(R.id.con_content)
                        val tv_name: TextView = view.findViewById(R.id.tv_name)
                        val iv_online: ImageView = view.findViewById(R.id.iv_online)
                        val tv_online: TextView = view.findViewById(R.id.tv_online)
                        val tv_location: TextView = view.findViewById(R.id.tv_location)


                        // position indexes straight into the captured list; getTruthCount returns
                        // that list's size as the page count.
                        it[position].let {
                            val online = "offline" != it.status
                            iv_online.isSelected = online
                            tv_online.isSelected = online
                            tv_online.text = if (online) "在线" else "离线"
                            tv_location.text = "|   ${it.zone}"
                            tv_name.text = it.alias
                            constrain.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val bundle = Bundle()
                                    bundle.putSerializable("device", it)
                                    XCRouter.getInstance().startUri(
                                        activity,
                                        RouterJump.getRouteURL("/user/device/info"),
                                        bundle
                                    )
                                }
                            })
                        }

                        return view
                    }

                }

                // The gallery transformer is applied to the pager again on each rebuild, before
                // the new adapter is set.
                requireView().findViewById<BannerView>(R.id.bannner).viewPager.setPageTransformer(
                    true,
                    GalleryPageTransformer(
                        requireView().findViewById<BannerView>(R.id.bannner).viewPager,
                        40,
                        1F,
                        1F
                    )
                )

                requireView().findViewById<BannerView>(R.id.bannner).setAdapter(adapter)
                // Restores the saved page only while it still fits the new list: curPage 2 with
                // two devices fails the check, so setCurrentItem is not called.
                if (curPage < it.size) {
                    requireView().findViewById<BannerView>(R.id.bannner).viewPager.setCurrentItem(
                        curPage,
                        false
                    )
                }
                requireView().findViewById<BannerView>(R.id.bannner).viewPager.addOnPageChangeListener(
                    object : BannerViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        // Records the selected page so the next rebuild can return to it.
                        override fun onPageSelected(position: Int) {
                            curPage = position
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                    }
                )
            }

        }

    }

    /**
     * Refreshes devices each time the fragment starts, so changes made on other screens show up on
     * return.
     */
    override fun onStart() {
        super.onStart()
        getUserDevice()
    }

    /**
     * Fetches devices when the tab becomes visible to the user, but only after initView has set
     * viewInit; earlier calls just record the visibility.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
        if (viewInit && isShowing) {
            getUserDevice()
        }
    }

    private fun getUserDevice() {
        // On failure the earlier deviceModel and the current device views are kept; only success
        // replaces the model and redraws.
        getDevices(object : DevicesCallback {
            override fun onFail() {
                super.onFail()
            }

            override fun onSuccess(model: DeviceModel) {
                deviceModel = model
                setDeviceData()
            }
        })
    }

    /**
     * Maps each row id to a route; the settings row does not navigate but opens the logout
     * confirmation, and the anchor screen is opened with index 0.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mine_alarm_clock_rl -> {
                XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/user/clock"))
            }
            R.id.mine_about_me_rl -> {
                XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/user/aboutUs"))
            }
            R.id.mine_custom_instruction -> {
                XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/instruction/list"))
            }
            R.id.mine_alarm_clock_rl2 -> {
                XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/user/liveClock/list"))
            }
            R.id.mine_anchor_rl -> {
                val bundle = Bundle()
                bundle.putInt("index", 0)
                XCRouter.getInstance().startUri(activity, RouterJump.getRouteURL("/anchor"), bundle)
            }
            R.id.mine_iot_rl -> {
                RouterJump.toIot(activity, "controlled-devices")
            }
            R.id.mine_guild_rl -> {
                RouterJump.toIotGuild(activity)
            }
            R.id.mine_settings_rl -> {
                showLogoutTips()
            }
            R.id.tv_add -> {
                RouterJump.toBind(activity)
            }
        }

    }

    /**
     * Created on the first logout request and then reused, so the listener and button text are set
     * up only once.
     */
    private var tipsDialog: TipsDialog? = null
    private fun showLogoutTips() {
        if (tipsDialog != null) {
            tipsDialog?.show()
        } else {
            tipsDialog = TipsDialog(context)
            tipsDialog?.setOnDialogClick(object : TipsDialog.OnDialogClick {
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    logout()
                }
            })
            tipsDialog?.show()
            // The right button text is set after the first show; later shows reuse the same dialog
            // and keep this text.
            tipsDialog?.setRightText("退出")
        }

    }

    /**
     * Shows a progress dialog and calls the logout API, with the result delivered through the
     * fragment's view model.
     */
    private fun logout() {
        showProgressDialog()
        RequestServer.getInstance().getApiService(UserApi::class.java)
            .logout().observe(viewModel, object : SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>?) {
                    hideProgressDialog()
                    // Only an entry of exactly true clears the token, user info and user id, logs
                    // the tracker out and opens the login screen; false or null just hides the
                    // progress dialog.
                    if (t?.entry == true) {
                        SPUtils.removeKey("token")
                        SPUtils.removeKey("userinfo")
                        SPUtils.removeKey("userid")
                        Tracker.logout()
                        showSuccess("退出登录成功")
                        RouterJump.toLogin(context)
                    }
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    // Uses the error's message, or a fixed fallback text when there is none.
                    showError(e?.message ?: "系统错误")
                }
            })
    }


    /**
     * Asks the server which optional rows to show: the smart home row and the custom instruction
     * row each need a true flag, and a third flag is stored for later use.
     */
    private fun getIotVisible() {
        RequestServer.getInstance().getApiService(UserApi::class.java)
            .getVisible()
            .observe(viewModel, object : SimpleCallback<CommonEntry<MineInvisibleBean>>() {
                override fun onSuccess(t: CommonEntry<MineInvisibleBean>) {
                    if (t.entry != null) {
                        requireView().findViewById<RelativeLayout>(R.id.mine_iot_rl)?.visibility =
                            if (t.entry!!.smartHome == true) View.VISIBLE else View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.mine_custom_instruction)?.visibility =
                            if (t.entry!!.customInstruction == true) View.VISIBLE else View.GONE
                        // Stored as true only when the server flag is exactly true; a null entry
                        // or an error stores false.
                        SPUtils.putData("instructionNumberLimit", t.entry!!.instructionNumberLimit == true);
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.mine_iot_rl)?.visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.mine_custom_instruction)?.visibility =
                            View.GONE
                        SPUtils.putData("instructionNumberLimit", false);
                    }
                }

                // Treated like a null entry: both rows are hidden and the stored limit flag is
                // reset to false.
                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    requireView().findViewById<RelativeLayout>(R.id.mine_iot_rl)?.visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.mine_custom_instruction)?.visibility =
                        View.GONE
                    SPUtils.putData("instructionNumberLimit", false);
                }

            })
    }


    /**
     * Requests the guide row flag under the key "iotDeviceManalEntry" with a JSON content type.
     */
    private fun getIotGuildVisible() {
        RequestServer.getInstance().getApiService(UserApi::class.java)
            .getIotVisible("application/json", "iotDeviceManalEntry")
            .observe(viewModel, object : SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>) {
                    // Shown only when the entry is exactly true; false, null or an error hides the
                    // row.
                    requireView().findViewById<RelativeLayout>(R.id.mine_guild_rl)?.visibility =
                        if (t.entry == true) View.VISIBLE else View.GONE
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    requireView().findViewById<RelativeLayout>(R.id.mine_guild_rl)?.visibility =
                        View.GONE
                }

            })
    }


}
