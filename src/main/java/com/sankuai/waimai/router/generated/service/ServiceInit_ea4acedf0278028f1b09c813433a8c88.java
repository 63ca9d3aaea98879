/*
 * Registers UserService as the IUserService under "/user_service" with the flag true, and
 * MineFragment as an IFragmentService under "/mine_fragment" with false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_ea4acedf0278028f1b09c813433a8c88 {
    
    public static void init() {
        ServiceLoader.put(com.dalnetra.module_base.service.IUserService.class, "/user_service", com.dalnetra.module_mine.service.UserService.class, true);
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/mine_fragment", com.dalnetra.module_mine.ui.fragment.MineFragment.class, false);
    }
    
}
