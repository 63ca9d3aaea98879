/*
 * Registers ChatFragment with the router's ServiceLoader as an IFragmentService under the key
 * "/chat_fragment", with the flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_a082217b2e39b0b16ab855f9d9b67c7c {
    
    public static void init() {
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/chat_fragment", com.dalnetra.module_chat.ui.fragment.ChatFragment.class, false);
    }
    
}
