/*
 * Stand-in for the app's backend (api.appserver.example and its gray/dev/daily twins): SMS codes (kept
 * in an inbox the tests read: GET /standin/sms?phone=), sign-in by phone and code, the agreement step
 * for new users, sessions by the request header "token", the user, the iFLYOS token of the user, and
 * the device calls. Every answer is the envelope {success, responseCode, message, entry}.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import java.security.SecureRandom;
import java.util.UUID;

final class Backend implements StandIns.Part {
    static final String HOSTS = "api.appserver.example gray-api.appserver.example dev-api.appserver.example daily-api.appserver.example";
    static final int SESSION_EXPIRED = 1000010001, AGREEMENT_NEEDED = 1000010040, REFUSED = 1000010002;
    private static final SecureRandom RANDOM = new SecureRandom();

    static JSONObject ok(Object entry) {
        return new JSONObject().fluentPut("success", true).fluentPut("responseCode", 0).fluentPut("message", "").fluentPut("entry", entry);
    }

    static JSONObject fail(int code, String message) {
        return new JSONObject().fluentPut("success", false).fluentPut("responseCode", code).fluentPut("message", message);
    }

    /** The signed-in user of the request (header "token"); else the answer is "session expired". */
    static User user(StandIns.Req r) {
        String token = r.header("token");
        User u = token == null ? null : User.find(x -> x.sessions.contains(token));
        if (u == null) throw new StandIns.Reply(200, fail(SESSION_EXPIRED, "登录已失效，请重新登录"));
        return u;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new session for u: the user as the app's UserModel reads it. */
    private static JSONObject signIn(User u) {
        String token = token();
        u.sessions.add(token);
        return model(u, token);
    }

    private static JSONObject model(User u, String token) {
        return new JSONObject().fluentPut("id", u.id).fluentPut("userId", u.userId).fluentPut("mobile", u.phone).fluentPut("token", token);
    }

    @Override
    public void register(StandIns s) {
        s.on(HOSTS, "POST /usercenter/login/sendValidateCode", r -> {
            String mobile = r.json().getString("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return fail(REFUSED, "请输入正确的手机号");
            User.of(mobile).sms = String.format("%04d", RANDOM.nextInt(10_000));
            return ok(true);
        });
        s.on("*", "GET /standin/sms", r -> User.ALL.containsKey(r.q("phone")) ? User.ALL.get(r.q("phone")).sms : null);
        s.on(HOSTS, "POST /usercenter/login/intelligence/phoneLogin/v2", r -> {
            JSONObject b = r.json();
            User u = User.ALL.get(b.getString("mobile"));
            if (u == null || u.sms == null || !u.sms.equals(b.getString("validateCode"))) return fail(REFUSED, "验证码错误");
            u.sms = null;
            if (u.agreed) return ok(signIn(u));
            u.verified = true;
            return fail(AGREEMENT_NEEDED, "请先阅读并同意用户协议");
        });
        s.on(HOSTS, "POST /usercenter/login/intelligence/agree", r -> {
            User u = User.ALL.get(r.json().getString("mobile"));
            if (u == null || !u.verified) return fail(REFUSED, "请先验证手机号");
            u.verified = false;
            u.agreed = true;
            return ok(signIn(u));
        });
        s.on(HOSTS, "GET /usercenter/user/getUserInfo", r -> ok(model(user(r), r.header("token"))));
        s.on(HOSTS, "GET /aibox/iflyos/auth/getAppToken", r -> {
            User u = user(r);
            if (u.iflyosToken == null || "true".equals(r.q("refresh"))) u.iflyosToken = token();
            return ok(new JSONObject().fluentPut("accessToken", u.iflyosToken).fluentPut("createdAt", System.currentTimeMillis() / 1000)
                    .fluentPut("expiresIn", 30 * 24 * 3600).fluentPut("refreshToken", token()).fluentPut("tokenType", "bearer"));
        });
        s.on(HOSTS, "POST /usercenter/login/logout", r -> ok(user(r).sessions.remove(r.header("token"))));
        s.on(HOSTS, "POST /usercenter/login/intelligence/cancel", r -> {
            User u = user(r);
            User.ALL.put(u.phone, new User(u.phone, false));
            return ok(true);
        });
        s.on(HOSTS, "GET /aibox/iflyos/auth/checkVerifiedDevice", r -> ok(user(r).device(r.q("deviceId")) != null));
        s.on(HOSTS, "POST /aibox/device/unbind", r -> {
            User u = user(r);
            u.devices.remove(u.device(r.json().getString("deviceId")));
            return ok(true);
        });
    }
}
