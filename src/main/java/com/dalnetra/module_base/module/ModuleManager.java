/*
 * Forwards module startup to ModuleLoader.init and keeps no state.
 */
package com.dalnetra.module_base.module;

import com.calvemex.android.router.module.ModuleLoader;

/**
 * 模块管理器类
 */
public class ModuleManager {

    public static void init() {
        ModuleLoader.init();
    }

}
