package com.dalnetra.testing;

import com.calvemex.android.router.module.ModuleLoader;
import com.dalnetra.lib_util.util.ClickFilterUtil;
import com.dalnetra.module_webview.WebViewPool;

import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps static state from one test to the next, where the app expects a new process:
 * before each test's Application is made, Koin is stopped, the module list and the web view pool
 * emptied and the tap filter's last tap forgotten (the clock starts anew), as at a start.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ContextFunctionsKt.stopKoin();
        try {
            Field modules = ModuleLoader.class.getDeclaredField("mModules");
            modules.setAccessible(true);
            ((List<?>) modules.get(null)).clear();
            Field pool = WebViewPool.class.getDeclaredField("sInstance");
            pool.setAccessible(true);
            pool.set(null, null);
            Field lastClick = ClickFilterUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, -500L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
