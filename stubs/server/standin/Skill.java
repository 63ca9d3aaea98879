/*
 * Stand-in for the backend's skill, anchor and live-reminder calls (data/skill.json: the skill
 * catalogue, the anchors and their lives, whose start times count from the stand-in's start), with
 * each user's follows (anchor id -> device id) and live reminders (live id -> device) kept per user,
 * and iFLYOS's single alert (home.iflyos.cn/web/alerts/single), kept per user under "alerts". The home
 * feed reads the same state through anchors(u) and lives(u).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

final class Skill implements StandIns.Part {
    static JSONObject DATA;
    private static final long START = System.currentTimeMillis() / 60_000 * 60_000;

    static Map<Integer, String> follows(User u) {
        return u.data("anchor_follows", ConcurrentHashMap::new);
    }

    static Map<Integer, JSONObject> liveClocks(User u) {
        return u.data("live_clocks", ConcurrentHashMap::new);
    }

    /** Copies of the entries of a list in data/skill.json. */
    private static List<JSONObject> list(String name) {
        return DATA.getJSONArray(name).stream().map(o -> (JSONObject) ((JSONObject) o).clone()).collect(Collectors.toList());
    }

    /** All anchors, each with focusFlag for this user. */
    static JSONArray anchors(User u) {
        JSONArray all = new JSONArray();
        for (JSONObject a : list("anchors")) {
            all.add(a.fluentPut("focusFlag", follows(u).containsKey(a.getInteger("id"))));
        }
        return all;
    }

    /** The lives, as LiveDetail: player from its anchor, startTime in ms, isSetClock for this user. */
    static JSONArray lives(User u) {
        JSONArray all = new JSONArray();
        for (JSONObject l : list("lives")) {
            JSONObject anchor = anchor(l.getInteger("anchorId"));
            all.add(l.fluentPut("player", anchor.get("name")).fluentPut("playerImageUrl", anchor.get("coverImg"))
                    .fluentPut("startTime", START + l.getLongValue("startsInMinutes") * 60_000)
                    .fluentPut("isSetClock", liveClocks(u).containsKey(l.getInteger("livePlayId")) ? 1 : 0));
        }
        return all;
    }

    private static JSONObject anchor(Integer id) {
        return list("anchors").stream().filter(a -> a.getInteger("id").equals(id))
                .findFirst().orElse(null);
    }

    @Override
    public void register(StandIns s) {
        DATA = User.read("skill.json");
        String hosts = Backend.HOSTS;
        s.on(hosts, "GET /aibox/skills/list", r -> {
            Backend.user(r);
            return Backend.ok(DATA.getJSONArray("skills"));
        });
        s.on(hosts, "GET /aibox/anchors/withUser/list", r -> Backend.ok(anchors(Backend.user(r))));
        s.on(hosts, "GET /aibox/anchors/userFocused/list", r ->
                Backend.ok(anchors(Backend.user(r)).stream().filter(a -> ((JSONObject) a).getBooleanValue("focusFlag")).toArray()));
        s.on(hosts, "POST /aibox/anchors/userFocus", r -> {
            User u = Backend.user(r);
            JSONObject b = r.json();
            if (anchor(b.getInteger("anchorId")) == null) return Backend.fail(Backend.REFUSED, "主播不存在");
            follows(u).put(b.getInteger("anchorId"), b.getString("deviceId"));
            return Backend.ok(true);
        });
        s.on(hosts, "POST /aibox/anchors/userUnfocus", r -> {
            Integer id = r.json().getInteger("anchorId");
            return follows(Backend.user(r)).remove(id) != null ? Backend.ok(true) : Backend.fail(Backend.REFUSED, "未关注该主播");
        });
        s.on(hosts, "GET /aibox/box/liveAlarmClock/list", r -> Backend.ok(lives(Backend.user(r))));
        s.on(hosts, "GET /aibox/box/liveAlarmClock/afterAlarmClockSet", r -> {
            User u = Backend.user(r);
            Integer id = Integer.valueOf(r.q("livePlayId"));
            if (list("lives").stream().noneMatch(l -> l.getInteger("livePlayId").equals(id))) return Backend.fail(Backend.REFUSED, "直播不存在");
            liveClocks(u).put(id, new JSONObject().fluentPut("livePlayId", id).fluentPut("deviceId", r.q("deviceId")).fluentPut("deviceName", r.q("deviceName")));
            return Backend.ok(true);
        });

        s.on(Iflyos.HOME, "POST /web/alerts/single", r -> {
            User u = Iflyos.user(r);
            JSONObject b = r.json();
            if (u.device(b.getString("device_id")) == null) return new JSONObject().fluentPut("code", "1004").fluentPut("message", "设备不存在");
            if (b.getLongValue("timestamp") * 1000 <= System.currentTimeMillis()) return new JSONObject().fluentPut("code", "1003").fluentPut("message", "提醒时间已过");
            List<JSONObject> alerts = u.data("alerts", CopyOnWriteArrayList::new);
            alerts.add(b.fluentPut("alert_id", Backend.token()));
            return new JSONObject().fluentPut("code", "0000").fluentPut("message", "success");
        });
    }
}
