/*
 * Stand-in for the chat records iFLYOS keeps of each speaker (home.iflyos.cn /web/chat/*): what was
 * said to a speaker of the user and what it answered, oldest first, seeded from data/chat.json (by
 * device id) with ids counted from 1; a feedback call marks the record. The speaker's side adds a record
 * through the stand-in-only POST /standin/chat?device_id= (the record as the body).
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Chat implements StandIns.Part {
    /** The user's records of all devices, each with its device_id; the id is the place in the list plus 1. */
    private static List<JSONObject> records(User u) {
        return u.data("chat", () -> {
            List<JSONObject> all = new CopyOnWriteArrayList<>();
            JSONObject seeds = User.read("chat.json");
            for (Map.Entry<String, Object> e : seeds.entrySet()) {
                for (JSONObject r : seeds.getJSONArray(e.getKey()).toJavaList(JSONObject.class)) add(all, e.getKey(), r);
            }
            return all;
        });
    }

    private static JSONObject add(List<JSONObject> all, String deviceId, JSONObject r) {
        all.add(r.fluentPut("id", all.size() + 1).fluentPut("device_id", deviceId));
        return r;
    }

    @Override
    public void register(StandIns s) {
        s.on(Iflyos.HOME, "GET /web/chat/records", r -> {
            User u = Iflyos.user(r);
            JSONObject d = u.device(r.q("device_id"));
            if (d == null) throw new StandIns.Reply(404, new JSONObject().fluentPut("message", "device not found"));
            long before = r.q("latest_id") == null ? Long.MAX_VALUE : Long.parseLong(r.q("latest_id"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject c : records(u)) {
                if (c.getString("device_id").equals(d.getString("device_id")) && c.getLongValue("id") < before) page.add(c);
            }
            int limit = r.q("limit") == null ? 10 : Integer.parseInt(r.q("limit"));
            return new JSONObject().fluentPut("records", page.subList(Math.max(0, page.size() - limit), page.size()));
        });
        s.on(Iflyos.HOME, "POST /web/chat/feedback", r -> {
            JSONObject b = r.json();
            for (JSONObject c : records(Iflyos.user(r))) {
                if (c.getLongValue("id") == b.getLongValue("record_id")) {
                    c.fluentPut("feedback", true).fluentPut("feedback_content", b.get("content")).fluentPut("feedback_description", b.get("description"));
                    return new JSONObject().fluentPut("message", "感谢反馈");
                }
            }
            throw new StandIns.Reply(404, new JSONObject().fluentPut("message", "record not found"));
        });
        s.on("*", "POST /standin/chat", r -> {
            User u = User.find(x -> x.device(r.q("device_id")) != null);
            return u == null ? null : add(records(u), u.device(r.q("device_id")).getString("device_id"), r.json());
        });
    }
}
