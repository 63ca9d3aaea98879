/*
 * Registers four web-view routes on the handler passed in, each path bound to an activity class
 * named by string.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_f5a2e76022f7a6e2f4df405e88688209 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/webIFly", "com.dalnetra.module_webview.ui.FWebViewActivity", false);
				register.register("", "", "/webIFly_iot", "com.dalnetra.module_webview.ui.IotWebViewActivity", false);
				register.register("", "", "/ageenment", "com.dalnetra.module_webview.ui.AgreementActivity", false);
				// /web goes to XWebViewActivity while /webIFly goes to FWebViewActivity; the class
				// names don't follow the paths.
				register.register("", "", "/web", "com.dalnetra.module_webview.ui.XWebViewActivity", false);
		}
}
