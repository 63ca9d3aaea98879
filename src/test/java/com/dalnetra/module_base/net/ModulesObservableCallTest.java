/*
 * Robolectric tests that send a login-code request through the real HTTP client to MockWebServer
 * and check where the parsed CommonEntry envelope lands. setUp wires the application, storage,
 * router and client in that order, starts the server, builds LoginApi against its URL and stores a
 * session token. sendCode queues one response, makes the call and waits until either callback has
 * fired.
 */
package com.dalnetra.module_base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dalnetra.lib_base.http.SimpleCallback;
import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_net.BaseRequestServer;
import com.dalnetra.lib_net.ExceptionHandler;
import com.dalnetra.lib_net.entry.CommonEntry;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_login.api.LoginApi;
import com.dalnetra.module_login.bean.CodeBean;
import com.dalnetra.testing.Async;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Backend calls: an Api method's call delivers the parsed envelope, or its error, to the callback. */
@RunWith(RobolectricTestRunner.class)
public class ModulesObservableCallTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * These are set from whichever thread runs the callback, hence atomic references rather than
     * plain fields.
     */
    private final AtomicReference<CommonEntry<Boolean>> success = new AtomicReference<>();
    private final AtomicReference<ExceptionHandler.ResponseThrowable> error = new AtomicReference<>();
    private Application app;
    private LoginApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ENV.application = app;
        SPUtils.getInstance(app);
        XCRouter.getInstance().init(app, false, "ai", "dalnetra");
        // The client is configured before getApiService, so the API built from it sends the
        // version header that later assertions expect.
        RequestServer.getInstance().client(new BaseRequestServer.XBuilder().addHeader("version", "1.3.8"));
        server.start();
        api = RequestServer.getInstance().getApiService(LoginApi.class, server.url("/").toString());
        // This token is expected in the token header of each request, and it is cleared when the
        // expired-session code comes back.
        SPUtils.putData("token", "session-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void sendCode(String body) {
        // The response is queued before the call, so it is waiting when the request arrives; the
        // wait below ends only once one of the two references is set.
        server.enqueue(new MockResponse().setBody(body));
        api.sendValidateCode("application/json", new CodeBean("13800000000", 11)).observe(new SimpleCallback<CommonEntry<Boolean>>() {
            @Override
            public void onSuccess(CommonEntry<Boolean> entry) {
                success.set(entry);
            }

            @Override
            public void onError(ExceptionHandler.ResponseThrowable throwable) {
                error.set(throwable);
            }
        });
        Async.until(() -> success.get() != null || error.get() != null);
    }

    @Test
    public void aSuccessfulEnvelopeReachesOnSuccessAndTheRequestCarriesTheSession() throws Exception {
        sendCode("{\"success\":true,\"responseCode\":0,\"message\":\"ok\",\"entry\":true}");
        assertTrue(success.get().getEntry());
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("/usercenter/login/sendValidateCode", request.getPath());
        // The token header is read from storage and the version header comes from the client
        // builder.
        assertEquals("session-1", request.getHeader("token"));
        assertEquals("1.3.8", request.getHeader("version"));
        assertTrue(request.getBody().readUtf8().contains("\"mobile\":\"13800000000\""));
    }

    @Test
    public void aFailedEnvelopeReachesOnErrorWithItsCodeAndMessage() {
        // An envelope with success false and code 1000010002 becomes a ResponseThrowable with that
        // code and message, and the stored token is left alone.
        sendCode("{\"success\":false,\"responseCode\":1000010002,\"message\":\"验证码发送过于频繁\"}");
        assertNull(success.get());
        assertEquals(1000010002, error.get().getCode());
        assertEquals("验证码发送过于频繁", error.get().getMessage());
        assertEquals("session-1", SPUtils.getData("token", ""));
    }

    @Test
    public void anExpiredSessionIsClearedAndLoginOpens() {
        // Code 1000010001 takes another path: the token is set to an empty string and the login
        // activity is started.
        sendCode("{\"success\":false,\"responseCode\":1000010001,\"message\":\"登录过期\"}");
        assertEquals("", SPUtils.getData("token", ""));
        assertEquals("com.dalnetra.module_login.ui.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anHttpFailureAndAThrowingCallbackReachOnError() {
        // The 500 response is queued first, so the body that sendCode queues sits behind it and
        // the request gets the 500. The error's code is the HTTP status.
        server.enqueue(new MockResponse().setResponseCode(500));
        sendCode("{\"success\":true,\"entry\":true}");
        assertEquals(500, error.get().getCode());

        // Reset so that the wait below ends only on the new error.
        error.set(null);
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"entry\":true}"));
        api.sendValidateCode("application/json", new CodeBean("13800000000", 11)).observe(new SimpleCallback<CommonEntry<Boolean>>() {
            @Override
            public void onSuccess(CommonEntry<Boolean> entry) {
                // An exception thrown in onSuccess is routed to onError with code -1 and the
                // exception's message.
                throw new IllegalStateException("view gone");
            }

            @Override
            public void onError(ExceptionHandler.ResponseThrowable throwable) {
                error.set(throwable);
            }
        });
        Async.until(() -> error.get() != null);
        assertEquals(-1, error.get().getCode());
        assertEquals("view gone", error.get().getMessage());
    }

    @Test
    public void aViewModelCallDeliversWhileItsPageLivesAndNotWithoutAPage() {
        Page page = new Page();
        XViewModel viewModel = new XViewModel();
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"entry\":true}"));
        // This viewModel has no lifecycle yet, so the call is never sent and the request count
        // stays 0.
        api.sendValidateCode("application/json", new CodeBean("13800000000", 11)).observe(viewModel, new SimpleCallback<CommonEntry<Boolean>>() {
            @Override
            public void onSuccess(CommonEntry<Boolean> entry) {
                success.set(entry);
            }
        });
        // The count is read straight after observe with no wait, so it shows the request was held
        // back.
        assertEquals(0, server.getRequestCount());

        // Once the page is injected and its registry moved to RESUMED, the same call goes out. The
        // response queued above is still unused, so it answers this request.
        viewModel.injectLifecycle(page);
        page.registry.setCurrentState(Lifecycle.State.RESUMED);
        api.sendValidateCode("application/json", new CodeBean("13800000000", 11)).observe(viewModel, new SimpleCallback<CommonEntry<Boolean>>() {
            @Override
            public void onSuccess(CommonEntry<Boolean> entry) {
                success.set(entry);
            }
        });
        Async.until(() -> success.get() != null);
        assertTrue(success.get().getEntry());
        assertFalse(error.get() != null);
    }

    /**
     * A minimal LifecycleOwner whose state the test sets directly through registry.
     */
    private static class Page implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
