/*
 * Shared strings for routing. RouterJump combines the scheme and host with a path to build in-app
 * route URLs. The class also holds page and service paths and the parameter keys sent with them. A
 * route URL names a target only through these exact strings, so changing a value changes which
 * route is named.
 */
package com.dalnetra.module_base.router;

public class RouteConstants {

    /**
     * RouterJump builds every route URL with this scheme. toWeb treats a URL with this scheme and
     * PATH_WEB as already routable and opens it unchanged.
     */
    public static final String SCHEME_AI = "ai";  //方案
    /**
     * toWeb tests url.startsWith against this value. That test also matches every https URL, since
     * they begin with "http".
     */
    public static final String SCHEME_XC_H5_HTTP = "http";  //方案
    public static final String SCHEME_XC_H5_HTTPS = "https";  //方案
    public static final String HOST = "dalnetra";//域名

    public static final String PATH_MAIN = "/main";//主页
    public static final String PATH_LOGIN = "/login";//登录模块
    /**
     * This is a regular expression, not a path. It matches http or https URLs with anything before
     * a host segment made of h5, any single character (the dot there is unescaped), appserver and
     * a literal dot followed by example, with anything allowed after.
     */
    public static final String PATH_X_HTTP_REGEX = "http(s)?://(.*)?(h5.appserver)\\.(example).*";
    public static final String PATH_WEB = "/web";//h5页面
    public static final String PATH_WEB_IFLY = "/webIFly";//科大讯飞h5页面
    public static final String PATH_WEB_IFLY_IOT = "/webIFly_iot";//科大讯飞iot h5-语音+显示
    public static final String PATH_WEB_IFLY_IOT_GUILD = "/webIFly_iot_guild";//科大讯飞iot h5-绑定引导页
    public static final String PATH_WIFI = "/wifi";//配网中
    public static final String PATH_WIFI_LIST = "/wifi_list";//配网列表
    public static final String PATH_CONNECT = "/connect";//配网准备
    public static final String PATH_BIND = "/bind";//搜索绑定
    public static final String PATH_BIND_PERMISSION = "/bind_permission";//搜索绑定-权限申请
    public static final String PATH_ANCHOR = "/anchor";//空页面打开主播选择
    public static final String PATH_BIND_AP = "/bind_ap";//硬件配网 AP模式配网
    public static final String PATH__BLE = "/bind_ble";//硬件配网 蓝牙配网
    /**
     * The path value is spelled differently from the constant's name, and routes match the value.
     */
    public static final String PATH_AGREENMENT = "/ageenment";//用户协议和隐私
    public static final String PATH_SPLASH = "/splash";//启动页
    public static final String PATH_SKILL = "/skill";//技能选择页
    public static final String PATH_SKILL_LIST = "/skill_list";//技能模式列表页
    public static final String PATH_SKILL_DETAIL = "/skill_detail";//技能模式详情页
    public static final String PATH_BIND_GUIDE = "/bind_guide";//配网引导页
    public static final String PATH_BIND_GUIDE_DETAIL = "/bind_guide_detail";

    /**
     * These user pages use multi-segment paths under /user, unlike the single-segment paths above.
     */
    public static final String PATH_USER_SETTING = "/user/setting";//花花设置页
    public static final String PATH_USER_CLOCK = "/user/clock";//花花我的闹钟列表
    public static final String PATH_USER_ADD_CLOCK = "/user/add_clock";//花花新增闹钟
    public static final String PATH_USER_CLOCK_REPEAT = "/user/clock_repeat";//花花闹钟重复设置
    public static final String PATH_USER_CLOCK_MARK = "/user/clock_mark";//花花闹钟编辑备注
    public static final String PATH_USER_LIVE_CLOCK = "/user/liveClock/list";//闹钟、倒计时、提醒全局列表
    public static final String PATH_USER_LIVE_CLOCK_EDIT = "/user/liveClock/edit";//闹钟、倒计时、提醒全局列表 编辑
    public static final String PATH_USER_ABOUT_US = "/user/aboutUs";//关于我们界面
    public static final String PATH_USER_DEVICE_NAME = "/user/device/name";//修改花花名称
    public static final String PATH_USER_DEVICE_INFO = "/user/device/info";//花花设备信息
    public static final String PATH_USER_DEVICE_LOCATION = "/user/device/location";//花花所在地
    public static final String PATH_USER_MUSIC_PROFILE = "/user/music/profile";//花花音乐持久化
    public static final String PATH_USER_DELETE = "/user/deleteUser";//花花注销

    public static final String PATH_INSTRUCTION_LIST = "/instruction/list";//指令列表
    public static final String PATH_INSTRUCTION_OPERATION = "/instruction/operation";//指令编辑
    public static final String PATH_INSTRUCTION_TOGGLE_CONDITION = "/instruction/condition";//指令更多条件
    public static final String PATH_INSTRUCTION_EDIT = "/instruction/edit";

    public static final String PATH_MUSIC_SEARCH = "/music/search";//歌曲搜索
    public static final String PATH_MUSIC_SONG = "/music/song";//歌曲列表
    public static final String PATH_MUSIC_SECTION = "/music/section";//歌曲专辑
    public static final String PATH_MUSIC_GROUP = "/music/group";//音乐频道内容列表
    public static final String PATH_MUSIC_CONTROL = "/music/control";//音乐播放控制


    /**
     * These name services and fragments rather than pages opened by RouterJump; none of them is
     * used there.
     */
    public static final String LOGIN_SERVICE = "/login_service"; //登录服务
    public static final String CHAT_FRAGMENT_SERVICE = "/chat_fragment"; //语音互动tab
    public static final String HOME_FRAGMENT_SERVICE = "/home_fragment"; //首页tab
    public static final String MINE_FRAGMENT_SERVICE = "/mine_fragment"; //我的tab
    public static final String ANCHOR_FRAGMENT_SERVICE = "/anchor_fragment"; //主播选择
    public static final String SKILL_FRAGMENT_SERVICE = "/skill_fragment"; //技能选择
    public static final String FOCUS_ANCHOR_FRAGMENT_SERVICE = "/focus_anchor_fragment"; //智能中心关注的主播
    public static final String USER_SERVICE = "/user_service"; //用户服务

    /**
     * The query key under which toWeb passes the encoded target URL to the PATH_WEB route.
     */
    public static final String WEB_URL = "url";

    /**
     * toWebIFly and toIot send these keys as query parameters. PARAMS_FROMINNER instead goes into
     * a Bundle in toBindGuide, and PARAMS_DEVICEID is not used by RouterJump.
     */
    public static final String PARAMS_TYPE = "params_type";//type
    public static final String PARAMS_TAG = "params_tag";//tag
    public static final String PARAMS_URL = "params_url";//url
    public static final String PARAMS_FROMINNER = "from_inner";//是否来自内部
    public static final String PARAMS_DEVICEID = "params_deviceId";
}
