/*
 * Stand-in for the hotspot binding: the backend's auth codes (api.appserver.example and twins:
 * aibox/authcode/get and /check, kept per user), and the speaker's hotspot side, a device these
 * machines lack: a plain TCP server on <address>:8080, where the app finds the hotspot's gateway. Each
 * read is one JSON message, each answer one write: {"timestamp"} → {"client_id"}; {ssid, password,
 * auth_code} → {"code":1}, and the speaker (the seeded client, serial AP0001) is bound to the user
 * whose code it took, as if it had joined that Wi-Fi and handed the code to the backend.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BindAp implements StandIns.Part {
    private static final String CLIENT_ID = "5f3e2a10", SERIAL = "AP0001";

    /** The user's auth codes: code -> {client_id of the speaker that took it, once one did}. */
    private static Map<String, JSONObject> codes(User u) {
        return u.data("auth_codes", ConcurrentHashMap::new);
    }

    @Override
    public void register(StandIns s) {
        s.on(Backend.HOSTS, "GET /aibox/authcode/get", r -> {
            String code = Backend.token().substring(0, 8);
            codes(Backend.user(r)).put(code, new JSONObject());
            return Backend.ok(new JSONObject().fluentPut("authCode", code).fluentPut("createdAt", System.currentTimeMillis() / 1000)
                    .fluentPut("expiresIn", 600).fluentPut("interval", 3));
        });
        s.on(Backend.HOSTS, "GET /aibox/authcode/check", r -> {
            JSONObject c = codes(Backend.user(r)).get(r.q("authCode"));
            return c == null ? Backend.fail(Backend.REFUSED, "授权码无效") : Backend.ok(r.q("deviceId").equals(c.getString("client_id")));
        });
        new Thread(() -> {
            try (ServerSocket hotspot = new ServerSocket(8080, 50, StandIns.address)) {
                while (true) {
                    Socket phone = hotspot.accept();
                    new Thread(() -> talk(phone)).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "speaker").start();
    }

    private static void talk(Socket phone) {
        try (phone; InputStream in = phone.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                JSONObject m = JSON.parseObject(new String(buffer, 0, n, StandardCharsets.UTF_8)), reply = new JSONObject();
                if (m.containsKey("timestamp")) reply.put("client_id", CLIENT_ID);
                if (m.containsKey("ssid") && m.containsKey("auth_code")) reply.put("code", take(m.getString("auth_code")));
                phone.getOutputStream().write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the phone went away
        }
    }

    /** The speaker took the Wi-Fi and this code: it binds itself to the code's user. The reply code. */
    private static int take(String code) {
        User u = User.find(x -> codes(x).containsKey(code));
        if (u != null) {
            Iflyos.bind(u, CLIENT_ID, SERIAL);
            codes(u).get(code).put("client_id", CLIENT_ID);
        }
        return 1;
    }
}
