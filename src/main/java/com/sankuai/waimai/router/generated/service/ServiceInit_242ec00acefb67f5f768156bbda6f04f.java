/*
 * Registers HomeFragment with the router's ServiceLoader as an IFragmentService under the key
 * "/home_fragment", with the flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_242ec00acefb67f5f768156bbda6f04f {
    
    public static void init() {
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/home_fragment", com.dalnetra.module_main.ui.fragment.HomeFragment.class, false);
    }
    
}
