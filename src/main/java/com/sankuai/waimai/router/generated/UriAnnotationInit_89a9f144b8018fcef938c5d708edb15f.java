/*
 * Registers fourteen routes for activities in the module_mine package on the given handler, each
 * pairing a path with an activity's fully qualified class name string. Most paths start with
 * /user/ and are grouped by area, such as clock, liveClock and device.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_89a9f144b8018fcef938c5d708edb15f implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				// Class names are strings, so a renamed or moved activity still compiles but no
				// longer matches; update the string together with the class.
				register.register("", "", "/user/music/profile", "com.dalnetra.module_mine.ui.activity.MusicProfileActivity", false);
				register.register("", "", "/user/liveClock/edit", "com.dalnetra.module_mine.ui.activity.LiveClockEditActivity", false);
				register.register("", "", "/user/setting", "com.dalnetra.module_mine.ui.activity.SettingActivity", false);
				register.register("", "", "/user/clock_mark", "com.dalnetra.module_mine.ui.activity.ClockMarkActivity", false);
				register.register("", "", "/user/clock_repeat", "com.dalnetra.module_mine.ui.activity.ClockRepeatActivity", false);
				register.register("", "", "/user/clock", "com.dalnetra.module_mine.ui.activity.MyClockActivity", false);
				// /webIFly_iot_guild lacks the /user/ prefix used by the other routes here, so
				// callers must use that exact path.
				register.register("", "", "/webIFly_iot_guild", "com.dalnetra.module_mine.ui.activity.IotGuildActivity", false);
				register.register("", "", "/user/device/name", "com.dalnetra.module_mine.ui.activity.DeviceNameActivity", false);
				register.register("", "", "/user/liveClock/list", "com.dalnetra.module_mine.ui.activity.MyLiveClockActivity", false);
				register.register("", "", "/user/aboutUs", "com.dalnetra.module_mine.ui.activity.AboutUsActivity", false);
				register.register("", "", "/user/deleteUser", "com.dalnetra.module_mine.ui.activity.UserDeleteActivity", false);
				// /user/add_clock, /user/clock and /user/clock_mark are separate paths, each bound
				// to its own activity.
				register.register("", "", "/user/add_clock", "com.dalnetra.module_mine.ui.activity.AddClockActivity", false);
				register.register("", "", "/user/device/info", "com.dalnetra.module_mine.ui.activity.DeviceInfoActivity", false);
				register.register("", "", "/user/device/location", "com.dalnetra.module_mine.ui.activity.DeviceLocationActivity", false);
		}
}
