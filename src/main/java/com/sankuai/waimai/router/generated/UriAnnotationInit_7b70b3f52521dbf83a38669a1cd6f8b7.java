/*
 * Registers eight device-binding routes on the handler passed in, each path mapped to an activity
 * class given by a name string.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_7b70b3f52521dbf83a38669a1cd6f8b7 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/connect", "com.dalnetra.module_bind.ui.ConnectActivity", false);
				// Path and class names differ here, as /bind_ble goes to BleActivity and
				// /bind_permission to PermissionActivity, so find a route by its path string
				// rather than from the class name.
				register.register("", "", "/bind_ble", "com.dalnetra.module_bind.ui.BleActivity", false);
				register.register("", "", "/bind_guide_detail", "com.dalnetra.module_bind.ui.BindGuideDetailActivity", false);
				register.register("", "", "/bind", "com.dalnetra.module_bind.ui.BindActivity", false);
				register.register("", "", "/wifi_list", "com.dalnetra.module_bind.ui.WifiListActivity", false);
				register.register("", "", "/bind_permission", "com.dalnetra.module_bind.ui.PermissionActivity", false);
				register.register("", "", "/bind_guide", "com.dalnetra.module_bind.ui.BindGuideActivity", false);
				// /wifi and /wifi_list are separate registrations bound to different activities.
				register.register("", "", "/wifi", "com.dalnetra.module_bind.ui.WifiActivity", false);
		}
}
