/*
 * Drives LoginActivity under Robolectric. Each test starts from cleared preferences and a freshly
 * built activity, then fills the phone field and taps the code button. It checks toasts, the
 * countdown label, the next started intent and the stored values. requestCodeAndWait resets
 * StandIn for the number before tapping and blocks until the code button turns disabled. The SMS
 * code is then read back from StandIn's standin/sms endpoint, which lets the login tests type the
 * right code.
 */
package com.dalnetra.module_login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_login.R;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;
import com.dalnetra.testing.SignedIn;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Sign-in: SMS code, login, the agreement step and the "no code" help. The check counts the formatted number (zh-CN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LoginActivityTest {
    /**
     * Rebuilt before every test by setUp, so no view state carries over from one test to the next.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Clearing first means the phone, token and device_token read later can only come from
        // this test's own login.
        SPUtils.clearData();
        // setup() runs create, start and resume, so the views exist before any findViewById.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private Intent nextScreen() {
        return SignedIn.next();
    }

    private void requestCode(String phone) {
        ((EditText) view(R.id.ed_account)).setText(phone);
        view(R.id.tv_getcode).performClick();
    }

    /**
     * The disabled code button marks the request as accepted and the countdown as started; reading
     * the code from standin/sms only after that point keeps the test from asking before the code
     * is issued.
     */
    private void requestCodeAndWait(String phone) {
        StandIn.reset(phone);
        requestCode(phone);
        Async.until(() -> !view(R.id.tv_getcode).isEnabled());
    }

    @Test
    public void aWrongNumberIsRefusedAndARightOneStartsTheCountdown() {
        // A three-digit number fails the phone check and only the error toast is shown.
        requestCode("138");
        assertEquals("请输入正确的手机号码", Toasts.latest());

        requestCodeAndWait("13800000001");
        assertTrue(view(R.id.tv_getcode).getText().toString().endsWith("s"));
        // The code held for this number is four characters long; the same call is how the other
        // tests get the code to type.
        assertEquals(4, StandIn.call(StandIn.API + "standin/sms?phone=13800000001", null, null).length());
    }

    @Test
    public void loggingInWithTheCodeOpensMain() {
        requestCodeAndWait("13800000001");
        ((EditText) view(R.id.ed_code)).setText(StandIn.call(StandIn.API + "standin/sms?phone=13800000001", null, null));
        // Typing the fetched code must enable the login button before the click is made.
        assertTrue(view(R.id.tv_login).isEnabled());
        view(R.id.tv_login).performClick();
        assertEquals("com.dalnetra.module_main.ui.MainActivity", nextScreen().getComponent().getClassName());
        assertEquals("13800000001", SPUtils.getData("phone", ""));
        assertFalse(SPUtils.getData("device_token", "").isEmpty());
    }

    @Test
    public void aNewUserAcceptsTheAgreementFirst() {
        requestCodeAndWait("13900000009");
        ((EditText) view(R.id.ed_code)).setText(StandIn.call(StandIn.API + "standin/sms?phone=13900000009", null, null));
        // Unlike 13800000001, this number is handled as a new user, so login leads to the
        // agreement screen with fromLogin true instead of Main.
        view(R.id.tv_login).performClick();
        Intent agreement = nextScreen();
        assertEquals("com.dalnetra.module_webview.ui.AgreementActivity", agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("fromLogin", false));

        // Posting true on event_agreement plays the user's acceptance; after it the next screen is
        // the bind guide and a token has been stored.
        LiveEventBus.get("event_agreement", Boolean.class).post(true);
        assertEquals("com.dalnetra.module_bind.ui.BindGuideActivity", nextScreen().getComponent().getClassName());
        assertFalse(SPUtils.getData("token", "").isEmpty());
    }

    @Test
    public void theNoCodeHelpOpensAndCloses() {
        view(R.id.tv_no_code).performClick();
        // Tapping tv_ensure in the help dialog closes it: the latest dialog still exists but is no
        // longer showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
