/*
 * Stand-in for iFLYOS, a server that commands speakers, so a plain one that lets the app run:
 * api.iflyos.cn (the SDK's REST calls: the user's devices, their details, alias and room, client info,
 * the iFLYOS user and web accounts; and the push socket /web/push), auth.iflyos.cn (device codes for
 * binding and their confirmation). home.iflyos.cn takes the web calls the feature parts add. The bearer
 * token is the one the backend stand-in hands out (getAppToken). The speaker's own side is played by
 * stand-in-only paths: POST /standin/speaker/bind?device_code= (the speaker took the code: it is bound
 * to the user) and POST /standin/speaker/state?device_id=&state=online|offline.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Iflyos implements StandIns.Part {
    static final String API = "api.iflyos.cn", AUTH = "auth.iflyos.cn", HOME = "home.iflyos.cn";
    /** Open push sockets by "ACCOUNT:<iFLYOS user id>" or "ALIAS:<device id>". */
    private static final Map<String, Set<WebSocket>> SOCKETS = new ConcurrentHashMap<>();

    /** The user whose iFLYOS token the request carries ("Authorization: Bearer …"); else 401. */
    static User user(StandIns.Req r) {
        String a = r.header("Authorization");
        return user(a == null ? null : a.replaceFirst("^Bearer ", ""));
    }

    static User user(String token) {
        User u = token == null ? null : User.find(x -> token.equals(x.iflyosToken));
        if (u == null) throw new StandIns.Reply(401, new JSONObject().fluentPut("message", "invalid token"));
        return u;
    }

    private static JSONObject device(User u, String id) {
        JSONObject d = u.device(id);
        if (d == null) throw new StandIns.Reply(404, new JSONObject().fluentPut("message", "device not found"));
        return d;
    }

    private static Map<String, JSONObject> codes(User u) {
        return u.data("device_codes", ConcurrentHashMap::new);
    }

    /** Sends a message to the push sockets open under key. */
    static void push(String key, Object message) {
        SOCKETS.getOrDefault(key, Set.of()).forEach(w -> w.send(JSON.toJSONString(message)));
    }

    /** Pushes a device's state to its user's ACCOUNT sockets. */
    static void changed(User u, JSONObject d) {
        push("ACCOUNT:" + u.iflyosUserId, new JSONObject().fluentPut("type", "device_state").fluentPut("timestamp", System.currentTimeMillis())
                .fluentPut("data", new JSONObject().fluentPut("device_id", d.get("device_id")).fluentPut("state", d.get("status"))
                        .fluentPut("text", d.get("alias")).fluentPut("client_id", d.get("client_id"))));
    }

    /** Binds the speaker "<clientId>.<serial>" to u (if it isn't yet), online: the device. */
    static JSONObject bind(User u, String clientId, String serial) {
        JSONObject client = User.SEEDS.getJSONObject("clients").getJSONObject(clientId);
        String id = clientId + "." + serial;
        if (u.device(id) == null) {
            String name = client == null ? "音箱" : client.getString("client_name");
            u.devices.add(new JSONObject().fluentPut("device_id", id).fluentPut("client_id", clientId).fluentPut("name", name)
                    .fluentPut("alias", name).fluentPut("zone", "").fluentPut("status", "online").fluentPut("firmware_version", "1.0.0")
                    .fluentPut("music", new JSONObject().fluentPut("enable", false).fluentPut("redirect_url", "https://home.iflyos.cn/pages/music.html")));
        }
        return u.device(id);
    }

    @Override
    public void register(StandIns s) {
        s.on(API, "GET /sdk/v1/user_devices", r -> new JSONObject().fluentPut("user_devices", user(r).devices));
        s.on(API, "GET /sdk/v1/user_devices/*", r -> device(user(r), r.seg(3)));
        s.on(API, "PUT /sdk/v1/user_devices/*", r -> {
            User u = user(r);
            JSONObject d = device(u, r.seg(3)), b = r.json();
            for (String k : new String[]{"alias", "zone", "children_mode", "continous_mode"}) {
                if (b.get(k) != null) d.put(k, b.get(k));
            }
            changed(u, d);
            return d;
        });
        s.on(API, "DELETE /sdk/v1/user_devices/*", r -> {
            User u = user(r);
            u.devices.remove(device(u, r.seg(3)));
            return new JSONObject();
        });
        s.on(API, "GET /sdk/v1/clients/*", r -> User.SEEDS.getJSONObject("clients").getJSONObject(r.seg(3)));
        s.on(API, "GET /sdk/v1/user/info", r -> new JSONObject().fluentPut("user_id", user(r).iflyosUserId));
        s.on(API, "GET /web/accounts", r -> new JSONObject().fluentPut("accounts", user(r).data("accounts", JSONArray::new)));

        s.on(AUTH, "POST /oauth/ivs/auth_code", r -> {
            JSONObject b = r.json();
            String code = Backend.token().substring(0, 8);
            codes(user(r)).put(code, new JSONObject().fluentPut("client_id", b.get("client_id")).fluentPut("device_id", b.get("device_id")));
            return new JSONObject().fluentPut("device_code", code).fluentPut("expires_in", 600);
        });
        s.on(AUTH, "POST /oauth/ivs/auth_code/check", r -> {
            JSONObject c = codes(user(r)).get(r.json().getString("device_code"));
            return new JSONObject().fluentPut("code", c == null ? "1002" : c.getBooleanValue("bound") ? "0000" : "1001");
        });
        s.on("*", "POST /standin/speaker/bind", r -> {
            String code = r.q("device_code");
            User u = User.find(x -> codes(x).containsKey(code));
            if (u == null) return null;
            JSONObject c = codes(u).get(code);
            c.put("bound", true);
            return bind(u, c.getString("client_id"), c.getString("device_id"));
        });
        s.on("*", "POST /standin/speaker/state", r -> {
            User u = User.find(x -> x.device(r.q("device_id")) != null);
            if (u == null) return null;
            JSONObject d = u.device(r.q("device_id")).fluentPut("status", r.q("state"));
            changed(u, d);
            return d;
        });

        s.on(API, "GET /web/push", r -> {
            User u = user(r.q("token"));
            String type = r.q("fromType"), id = r.q("deviceId");
            if (!("ACCOUNT".equals(type) ? u.iflyosUserId.equals(id) : "ALIAS".equals(type) && u.device(id) != null)) {
                throw new StandIns.Reply(403, new JSONObject().fluentPut("message", "not this user's"));
            }
            Set<WebSocket> open = SOCKETS.computeIfAbsent(type + ":" + id, k -> ConcurrentHashMap.newKeySet());
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket w, Response response) {
                    open.add(w);
                }

                @Override
                public void onClosing(WebSocket w, int code, String reason) {
                    open.remove(w);
                    w.close(1000, null);
                }

                @Override
                public void onFailure(WebSocket w, Throwable t, Response response) {
                    open.remove(w);
                }
            });
        });
    }
}
