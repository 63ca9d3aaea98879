/*
 * Opens each web screen through the router the way the app does, then plays the web view's
 * callbacks by hand through Robolectric's ShadowWebView. It checks URLs, titles, headers and which
 * screens open or finish. next idles the main looper and takes the activity the router started,
 * and open builds and sets up that activity from its Intent. pooled digs the system WebView out of
 * the screen's pooled DWebView. The iFLYOS pages get a token through IFlyHome before opening, and
 * their JavaScript bridge is reached as the interface registered under the name IFlyHome.
 */
package com.dalnetra.module_webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_webview.R;
import com.dalnetra.module_webview.bridge.dsbridge.DWebView;
import com.iflytek.home.sdk.IFlyHome;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The web pages, each opened by its route as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String PAGES = "https://home.iflyos.cn/pages/";

    /**
     * Idling first lets router work posted to the main looper run; Robolectric's
     * getNextStartedActivity removes the Intent it returns and gives null when none is left.
     */
    private static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the router started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class named in the started Intent is loaded by name so that Robolectric can build
        // that activity with the very same Intent.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.title_text)).getText().toString();
    }

    /** The system web view inside the screen's pooled X5 view. */
    private static WebView pooled(Activity page) {
        // Expects the DWebView to be the first child of parent_for_web_view; getView on it returns
        // the wrapped system WebView.
        return (WebView) ((DWebView) ((ViewGroup) page.findViewById(R.id.parent_for_web_view)).getChildAt(0)).getView();
    }

    private static Intent agreement(boolean fromLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromLogin", fromLogin);
        // The route path must match the app's route exactly as spelled, and fromLogin decides
        // whether the page shows its bottom buttons and posts a choice.
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL("/ageenment"), bundle);
        return next();
    }

    private static IFlyHome.Bridge bridge(WebView web) {
        // Calls on the object fetched under the name IFlyHome act as calls made by page script.
        return (IFlyHome.Bridge) shadowOf(web).getJavascriptInterface("IFlyHome");
    }

    @Test
    public void aGeneralPageLoadsItsUrlShowsItsTitleAndKeepsAppLinksInTheApp() throws Exception {
        RouterJump.toWeb(RuntimeEnvironment.getApplication(), "help.html?a=1");
        XWebViewActivity page = open(next());
        WebView web = pooled(page);
        ShadowWebView shadow = shadowOf(web);
        // The relative path is joined to the app's web host, with its query kept.
        assertEquals("https://h5.appserver.example/help.html?a=1", shadow.getLastLoadedUrl());

        shadow.getWebChromeClient().onReceivedTitle(web, "帮助");
        // A title equal to the page's host and path must not replace the earlier title, so the
        // header keeps the first one.
        shadow.getWebChromeClient().onReceivedTitle(web, "h5.appserver.example/help.html");
        assertEquals("帮助", title(page));
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.web_view_progress_bar).getVisibility());

        // false keeps links on the web host inside this view; true means an app route was handed
        // to the router, which opens AgreementActivity.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.appserver.example/faq.html"));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, RouterJump.getRouteURL("/ageenment")));
        assertEquals(AgreementActivity.class.getName(), next().getComponent().getClassName());

        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAgreementFromLoginPostsTheChoiceAndFromAboutUsOnlyShowsThePage() throws Exception {
        List<Boolean> choices = new ArrayList<>();
        // Every value posted on event_agreement is collected. The observer is removed before the
        // assertion so that later posts do not feed it.
        Observer<Boolean> observer = choices::add;
        LiveEventBus.get("event_agreement", Boolean.class).observeForever(observer);
        AgreementActivity login = open(agreement(true));
        assertEquals("https://h5.company.example/xxb/agreement.html", shadowOf(pooled(login)).getLastLoadedUrl());
        shadowOf(pooled(login)).getWebChromeClient().onReceivedTitle(pooled(login), "隐私政策");
        // Opened from login, the page shows a fixed title of its own in place of the received one;
        // the about-us case below keeps the received title.
        assertEquals("示例智能音箱隐私政策", title(login));
        login.findViewById(R.id.tv_ensure).performClick();
        // Idling lets the posted event reach the observer before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        open(agreement(true)).findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveEventBus.get("event_agreement", Boolean.class).removeObserver(observer);
        // Ensure posts true and cancel posts false, in that order.
        assertEquals(List.of(true, false), choices);

        AgreementActivity about = open(agreement(false));
        // Without fromLogin the bottom bar with the two buttons is gone.
        assertEquals(View.GONE, about.findViewById(R.id.lin_bottom).getVisibility());
        shadowOf(pooled(about)).getWebChromeClient().onReceivedTitle(pooled(about), "隐私政策");
        assertEquals("隐私政策", title(about));
    }

    @Test
    public void anIflyosPageLoadsForTheUserAndOpensAndClosesPages() throws Exception {
        IFlyHome.INSTANCE.setCustomToken("token-1");
        RouterJump.toWebIFly(RuntimeEnvironment.getApplication(), PAGES + "accounts.html");
        FWebViewActivity page = open(next());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(PAGES + "accounts.html", shadowOf(web).getLastLoadedUrl());
        // The token set on IFlyHome goes with the load as an Authorization header prefixed by
        // Bearer.
        assertEquals("Bearer token-1", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        bridge(web).updateTitle("第三方账号");
        // openNewPage with a bare name starts another FWebViewActivity for PAGES + name + .html.
        // next() idles the looper before the title is checked.
        bridge(web).openNewPage("music", null);
        Intent music = next();
        assertEquals("第三方账号", title(page));

        FWebViewActivity musicPage = open(music);
        assertEquals(PAGES + "music.html", shadowOf((WebView) musicPage.findViewById(R.id.web_view)).getLastLoadedUrl());
        bridge(musicPage.findViewById(R.id.web_view)).closePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(musicPage.isFinishing());
    }

    @Test
    public void anIflyosPageWithoutASignedInUserSaysSoAndCloses() throws Exception {
        // With no token the screen shows an alert instead of loading, and the alert's positive
        // button finishes the screen.
        IFlyHome.INSTANCE.setCustomToken(null);
        RouterJump.toWebIFly(RuntimeEnvironment.getApplication(), PAGES + "music.html");
        FWebViewActivity page = open(next());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("未登录", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSmartHomePageOpensItsPageAndFollowsThePagesHeader() throws Exception {
        IFlyHome.INSTANCE.setCustomToken("token-1");
        // toIot takes a page name, not a URL; the screen turns it into PAGES + name + .html and
        // sets its own title.
        RouterJump.toIot(RuntimeEnvironment.getApplication(), "controlled-devices");
        IotWebViewActivity page = open(next());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(PAGES + "controlled-devices.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("智能家居", title(page));

        bridge(web).updateHeaderColor("#FF8040");
        bridge(web).openNewPage("add-device", null);
        Intent added = next();
        // The header color fills the title bar's parent as given, and the status bar gets each
        // channel at 80% with the fraction dropped: 0xFF gives 204, 0x80 gives 102.4, so 102, and
        // 0x40 gives 51.2, so 51.
        assertEquals(Color.rgb(204, 102, 51), page.getWindow().getStatusBarColor());
        assertEquals(0xFFFF8040, ((ColorDrawable) ((View) page.findViewById(R.id.title_text).getParent()).getBackground()).getColor());
        assertEquals(IotWebViewActivity.class.getName(), added.getComponent().getClassName());
        // The new page's name travels as the params_tag extra.
        assertEquals("add-device", added.getStringExtra("params_tag"));
    }
}
