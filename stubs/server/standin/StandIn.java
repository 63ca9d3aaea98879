/*
 * What the tests do with the stand-in servers (a test helper, not a stand-in): wait until they answer
 * (Maven starts them just before the tests), reset a user, sign in through the backend stand-in, and
 * wait for an IFlyHome reply.
 */
package standin;

import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.home.sdk.callback.ResponseCallback;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.Shadows;
import retrofit2.Call;
import retrofit2.Response;

public final class StandIn {
    public static final String API = "https://api.appserver.example/";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static boolean up;

    /** Waits until the stand-ins answer (a minute at most). */
    public static synchronized void await() {
        for (long end = System.currentTimeMillis() + 60_000; !up; ) {
            try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(API + "standin/ping").build()).execute()) {
                up = r.isSuccessful();
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("the stand-in servers do not answer", e);
                sleep(250);
            }
        }
    }

    /** A GET (json null) or a POST of json to url, with the backend session token if not null: the reply's body. */
    public static String call(String url, String json, String token) {
        await();
        Request.Builder b = new Request.Builder().url(url);
        if (json != null) b.post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) b.header("token", token);
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** Drops all the stand-ins keep for this user: the next use starts from stubs/server/data. */
    public static void reset(String phone) {
        call(API + "standin/reset?phone=" + phone, "", null);
    }

    /** Signs the phone's user in with the code from the stand-in's SMS inbox: the session token. */
    public static String signIn(String phone) {
        call(API + "usercenter/login/sendValidateCode", "{\"mobile\":\"" + phone + "\",\"bizType\":11}", null);
        String code = call(API + "standin/sms?phone=" + phone, null, null);
        String login = call(API + "usercenter/login/intelligence/phoneLogin/v2",
                "{\"mobile\":\"" + phone + "\",\"validateCode\":\"" + code + "\"}", null);
        return entry(login).getString("token");
    }

    /** The iFLYOS access token the backend hands to this session (what IFlyHome.setCustomToken gets). */
    public static String iflyosToken(String session) {
        return entry(call(API + "aibox/iflyos/auth/getAppToken?deviceType=1&refresh=false", null, session)).getString("accessToken");
    }

    private static JSONObject entry(String envelope) {
        JSONObject e = JSON.parseObject(envelope);
        if (!e.getBooleanValue("success")) throw new AssertionError(envelope);
        return e.getJSONObject("entry");
    }

    /** Makes an IFlyHome call and waits for its reply (running the main looper meanwhile). */
    public static Response<String> reply(Consumer<ResponseCallback> call) {
        CompletableFuture<Response<String>> reply = new CompletableFuture<>();
        call.accept(new ResponseCallback() {
            @Override
            public void onResponse(Response<String> response) {
                reply.complete(response);
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                reply.completeExceptionally(t);
            }
        });
        for (long end = System.currentTimeMillis() + 20_000; !reply.isDone() && System.currentTimeMillis() < end; sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (!reply.isDone()) throw new AssertionError("no reply in 20 s");
        return reply.join();
    }

    private static void sleep(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
