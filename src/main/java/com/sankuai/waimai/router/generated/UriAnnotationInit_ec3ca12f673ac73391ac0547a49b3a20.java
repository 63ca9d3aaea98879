/*
 * Registers one route, /bind_ap, mapping it to APBindActivity by class name string, so renaming
 * the class needs this string updated.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_ec3ca12f673ac73391ac0547a49b3a20 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/bind_ap", "com.dalnetra.module_bind_ap.ui.activity.APBindActivity", false);
		}
}
