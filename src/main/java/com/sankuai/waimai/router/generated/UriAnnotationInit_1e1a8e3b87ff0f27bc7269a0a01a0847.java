/*
 * Registers four skill routes on the given handler, mapping each path to an activity class named
 * by string. The names aren't compile-checked, so renaming or moving an activity requires editing
 * the matching string here.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_1e1a8e3b87ff0f27bc7269a0a01a0847 implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/anchor", "com.dalnetra.module_skill.ui.AnchorsActivity", false);
				register.register("", "", "/skill", "com.dalnetra.module_skill.ui.SkillActivity", false);
				register.register("", "", "/skill_detail", "com.dalnetra.module_skill.ui.SkillDetailActivity", false);
				register.register("", "", "/skill_list", "com.dalnetra.module_skill.ui.SkillListActivity", false);
		}
}
