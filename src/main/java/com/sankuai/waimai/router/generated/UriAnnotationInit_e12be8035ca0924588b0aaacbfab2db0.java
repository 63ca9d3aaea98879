/*
 * Registers the login module's two routes, /login and /splash, mapping each path to its activity's
 * fully qualified class name string.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_e12be8035ca0924588b0aaacbfab2db0 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/login", "com.dalnetra.module_login.ui.LoginActivity", false);
				register.register("", "", "/splash", "com.dalnetra.module_login.ui.SplashActivity", false);
		}
}
