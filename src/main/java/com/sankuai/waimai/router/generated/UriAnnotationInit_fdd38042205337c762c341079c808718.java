/*
 * Registers a single route, /main, mapping it to MainActivity by fully qualified class name string
 * on the handler passed in.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_fdd38042205337c762c341079c808718 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/main", "com.dalnetra.module_main.ui.MainActivity", false);
		}
}
