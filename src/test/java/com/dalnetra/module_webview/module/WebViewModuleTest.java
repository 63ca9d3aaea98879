package com.dalnetra.module_webview.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.dalnetra.module_webview.WebViewPool;
import com.dalnetra.module_webview.bridge.dsbridge.DWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web view pool: screens borrow a view bound to them and hand it back bound to the app; the
 * warm-up the module runs once the engine is ready (once a process, so run here by hand) keeps the
 * pool at its size.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewModuleTest {

    private static Context base(DWebView view) {
        return ((MutableContextWrapper) view.getContext()).getBaseContext();
    }

    @Test
    public void screensBorrowAndReturnPooledViewsAndALateWarmUpAddsNone() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        WebViewPool pool = WebViewPool.getInstance();
        DWebView first = pool.getWebView(screen);
        assertSame(screen, base(first));
        new WebViewModule().new WebViewPoolHandler().queueIdle();

        pool.resetWebView(first);
        WebView inner = (WebView) first.getView();
        assertSame(RuntimeEnvironment.getApplication(), base(first));
        assertTrue(shadowOf(inner).wasClearHistoryCalled());
        assertFalse(shadowOf(inner).wasDestroyCalled());
        DWebView second = pool.getWebView(screen);
        assertNotSame(first, second);
        assertSame(first, pool.getWebView(screen));
    }
}
