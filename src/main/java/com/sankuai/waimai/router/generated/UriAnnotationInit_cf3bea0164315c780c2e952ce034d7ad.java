package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_cf3bea0164315c780c2e952ce034d7ad implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				register.register("", "", "/instruction/list", "com.dalnetra.module_instruction.ui.InstructionListActivity", false);
				register.register("", "", "/instruction/edit", "com.dalnetra.module_instruction.ui.InstructionEditActivity", false);
				register.register("", "", "/instruction/operation", "com.dalnetra.module_instruction.ui.InstructionOperationActivity", false);
				// /instruction/condition maps to InstructionToggleConditionActivity; the path and
				// class names don't match word for word, so search by path.
				register.register("", "", "/instruction/condition", "com.dalnetra.module_instruction.ui.InstructionToggleConditionActivity", false);
		}
}
