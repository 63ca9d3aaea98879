/*
 * Stand-in for the backend's feature switches (api.appserver.example and its twins): all of them
 * (GET /aibox/global/switch/all) and one by module name (GET /aibox/global/switch?moduleName=), kept
 * per user from data/switches.json (one not set answers no value). The operator's side: POST
 * /standin/switch?phone=&name=&on= (true, false or null).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class Mine implements StandIns.Part {
    private static JSONObject switches(User u) {
        return u.data("switches", () -> User.read("switches.json"));
    }

    @Override
    public void register(StandIns s) {
        s.on(Backend.HOSTS, "GET /aibox/global/switch/all", r -> Backend.ok(switches(Backend.user(r))));
        s.on(Backend.HOSTS, "GET /aibox/global/switch", r -> Backend.ok(switches(Backend.user(r)).getBoolean(r.q("moduleName"))));
        s.on("*", "POST /standin/switch", r -> switches(User.of(r.q("phone"))).put(r.q("name"), JSON.parse(r.q("on"))));
    }
}
