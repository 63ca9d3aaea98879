/*
 * Robolectric tests that call the RouterJump helpers and read the started intent from the shadow
 * application. setUp clears storage so the environment setting starts empty, then initialises the
 * router before any jump. Each getNextStartedActivity call takes one intent off the queue, so the
 * checks have to follow the order of the jumps.
 */
package com.dalnetra.module_base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.lib_util.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** Navigation: the RouterJump helpers open the registered activity with the URL's and bundle's extras. */
@RunWith(RobolectricTestRunner.class)
public class RouterJumpTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ENV.application = app;
        SPUtils.getInstance(app);
        // Clearing removes any environment key an earlier test stored, so the first toWeb call
        // uses the default host.
        SPUtils.clearData();
        XCRouter.getInstance().init(app, false, "ai", "dalnetra");
        shadowApp = shadowOf(app);
    }

    @Test
    public void helpersOpenTheRegisteredActivityWithTheirExtras() {
        RouterJump.toMain(app);
        Intent main = shadowApp.getNextStartedActivity();
        assertEquals("com.dalnetra.module_main.ui.MainActivity", main.getComponent().getClassName());
        // The flags are compared as a whole, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());

        RouterJump.toBindGuide(app, true);
        Intent guide = shadowApp.getNextStartedActivity();
        assertEquals("com.dalnetra.module_bind.ui.BindGuideActivity", guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra(RouteConstants.PARAMS_FROMINNER, false));

        // getRouteURL builds a route from a path and a one-entry map, and the map's value comes
        // back as a String extra of the same name.
        RouterJump.toAny(app, RouterJump.getRouteURL("/user/device/name", Collections.singletonMap("deviceId", "d1")));
        Intent name = shadowApp.getNextStartedActivity();
        assertEquals("com.dalnetra.module_mine.ui.activity.DeviceNameActivity", name.getComponent().getClassName());
        assertEquals("d1", name.getStringExtra("deviceId"));
    }

    @Test
    public void webPagesGetTheEnvironmentsHostAndTheirUrlEncoded() {
        RouterJump.toWeb(app, "help.html");
        Intent web = shadowApp.getNextStartedActivity();
        assertEquals("com.dalnetra.module_webview.ui.XWebViewActivity", web.getComponent().getClassName());
        // The url extra is read back through XCRouter.decodeStr. A relative page gets the default
        // web host put in front of it.
        assertEquals("https://h5.appserver.example/help.html", XCRouter.decodeStr(web.getStringExtra("url")));

        // With environment set to gray, an absolute URL passes through unchanged, query included,
        // while a relative page gets the gray- host.
        SPUtils.putData("environment", "gray");
        RouterJump.toWeb(app, "https://other.example/a?b=c&d=e");
        assertEquals("https://other.example/a?b=c&d=e", XCRouter.decodeStr(shadowApp.getNextStartedActivity().getStringExtra("url")));

        RouterJump.toWeb(app, "help.html");
        assertEquals("https://gray-h5.appserver.example/help.html", XCRouter.decodeStr(shadowApp.getNextStartedActivity().getStringExtra("url")));
    }

    @Test
    public void anEmptyUrlDoesNothingAndAPlainLinkOpensAViewer() {
        // An empty string starts nothing. An https link that is not a registered route opens as
        // ACTION_VIEW with the link as its data.
        RouterJump.toAny(app, "");
        assertNull(shadowApp.getNextStartedActivity());

        RouterJump.toAny(app, "https://h5.appserver.example/download.apk");
        Intent view = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.appserver.example/download.apk", view.getDataString());
    }
}
