/*
 * Registers three skill-module fragments with the router's ServiceLoader as IFragmentService
 * implementations, keyed "/focus_anchor_fragment", "/skill_fragment" and "/anchor_fragment", each
 * with the flag false, so callers can look them up by key.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_506538ada851ea84382b97079a655889 {
    
    public static void init() {
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/focus_anchor_fragment", com.dalnetra.module_skill.ui.fragment.FocusAnchorFragment.class, false);
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/skill_fragment", com.dalnetra.module_skill.ui.fragment.SkillFragment.class, false);
        ServiceLoader.put(com.dalnetra.module_base.service.IFragmentService.class, "/anchor_fragment", com.dalnetra.module_skill.ui.fragment.AnchorFragment.class, false);
    }
    
}
