/*
 * Drives the account screens of the mine module, each started with Robolectric.setupActivity,
 * mostly after SignedIn.as signs a user in. Taps are checked through the next screen that SignedIn
 * reports and through stored preferences. sessionState calls StandIn's getUserInfo with the old
 * token. This shows that logout and account deletion also ended the session on the server.
 */
package com.dalnetra.module_mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_mine.R;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Settings, about us (version, update, agreement), deleting the account and the appliance guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Returns the raw getUserInfo reply for the token; the tests only check that it lacks success
     * true.
     */
    private static String sessionState(String session) {
        return StandIn.call(StandIn.API + "usercenter/user/getUserInfo", null, session);
    }

    @Test
    public void settingsOpenTheNetworkSetupAndLogOut() {
        String session = SignedIn.as("13800000001", 0);
        // A userid is stored so that logout's clearing of it can be seen.
        SPUtils.putData("userid", "U1");
        Activity screen = Robolectric.setupActivity(SettingActivity.class);
        screen.findViewById(R.id.net_item).performClick();
        assertEquals("com.dalnetra.module_bind.ui.BindActivity", SignedIn.nextScreen());
        screen.findViewById(R.id.logout_item).performClick();
        assertEquals("com.dalnetra.module_login.ui.LoginActivity", SignedIn.nextScreen());
        assertEquals("", SPUtils.getData("userid", ""));
        // The old token must no longer get a successful reply.
        assertFalse(sessionState(session).contains("\"success\":true"));
    }

    @Test
    public void aboutUsShowsTheVersionAndTheUpdateAndOpensTheAgreementAndAccountDeletion() {
        SignedIn.as("13800000001", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("版本号：V1.3.8", ((TextView) screen.findViewById(R.id.app_version)).getText().toString());
        View update = screen.findViewById(R.id.check_btn);
        // check_btn only turns visible once the update check has finished and found a newer
        // version.
        Async.until(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        Intent web = SignedIn.next();
        assertEquals("com.dalnetra.module_webview.ui.XWebViewActivity", web.getComponent().getClassName());
        // The url extra is encoded by the router; decoded, it is the apk of version 1.3.9.
        assertEquals("https://upgrade.appserver.example/appconfig/soundbox/ai-1.3.9.apk", XCRouter.decodeStr(web.getStringExtra("url")));
        screen.findViewById(R.id.lin_agree).performClick();
        Intent agreement = SignedIn.next();
        assertEquals("com.dalnetra.module_webview.ui.AgreementActivity", agreement.getComponent().getClassName());
        // The default is true, so the assert passes only if the extra is present and set to false.
        assertFalse(agreement.getBooleanExtra("fromLogin", true));
        screen.findViewById(R.id.btn_delete_user).performClick();
        assertEquals("com.dalnetra.module_mine.ui.activity.UserDeleteActivity", SignedIn.nextScreen());
    }

    @Test
    public void deletingTheAccountAfterTheConfirmationOpensLogin() {
        String session = SignedIn.as("13800000003", 0);
        Activity screen = Robolectric.setupActivity(UserDeleteActivity.class);
        screen.findViewById(R.id.btn_delete).performClick();
        // In this confirmation dialog, tv_cancel is the button that goes on with the deletion:
        // Login opens next and the token is cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("com.dalnetra.module_login.ui.LoginActivity", SignedIn.nextScreen());
        assertEquals("", SPUtils.getData("token", ""));
        assertFalse(sessionState(session).contains("\"success\":true"));
    }

    @Test
    public void theApplianceGuideShowsItsTitle() {
        Activity screen = Robolectric.setupActivity(IotGuildActivity.class);
        // No sign-in is needed for this screen; only its title text is checked.
        assertEquals("家电连接指南", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
    }
}
