/*
 * Stand-in for the backend's home feed (api.appserver.example and twins): the dashboard of a device
 * (skills, song sheet, anchors, live announcements from data/home.json), following anchors and live
 * reminders, kept per user ("anchors_focused": anchor ids; "live_clocks/<device id>": live ids).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Home implements StandIns.Part {
    private JSONObject feed;

    static Set<Integer> focused(User u) {
        return u.data("anchors_focused", ConcurrentHashMap::newKeySet);
    }

    static Set<Integer> clocks(User u, String deviceId) {
        return u.data("live_clocks/" + deviceId, ConcurrentHashMap::newKeySet);
    }

    /** The request's device id if it is one of the user's devices, else the answer is a refusal. */
    private static String device(User u, String id) {
        if (id == null || u.device(id) == null) throw new StandIns.Reply(200, Backend.fail(Backend.REFUSED, "设备不存在"));
        return id;
    }

    private JSONObject anchor(int id) {
        return feed.getJSONArray("recommendAnchors").stream().map(a -> (JSONObject) a)
                .filter(a -> a.getIntValue("id") == id).findFirst().orElse(null);
    }

    @Override
    public void register(StandIns s) {
        feed = User.read("home.json");

        s.on(Backend.HOSTS, "GET /aibox/home/detail", r -> {
            User u = Backend.user(r);
            Set<Integer> clocks = clocks(u, device(u, r.q("deviceId"))), focused = focused(u);
            JSONObject home = JSON.parseObject(feed.toJSONString());
            home.getJSONArray("recommendAnchors").forEach(a -> ((JSONObject) a).put("focusFlag", focused.contains(((JSONObject) a).getInteger("id"))));
            home.getJSONArray("liveAnnouncements").forEach(l -> ((JSONObject) l).put("isSetClock", clocks.contains(((JSONObject) l).getInteger("livePlayId")) ? 1 : 0));
            return Backend.ok(home);
        });
        s.on(Backend.HOSTS, "POST /aibox/anchors/userFocus", r -> {
            int id = r.json().getIntValue("anchorId");
            if (anchor(id) == null) return Backend.fail(Backend.REFUSED, "主播不存在");
            return focused(Backend.user(r)).add(id) ? Backend.ok(true) : Backend.ok(false).fluentPut("message", "已关注该主播");
        });
        s.on(Backend.HOSTS, "POST /aibox/anchors/userUnfocus", r ->
                focused(Backend.user(r)).remove(r.json().getIntValue("anchorId")) ? Backend.ok(true) : Backend.ok(false).fluentPut("message", "未关注该主播"));
        s.on(Backend.HOSTS, "GET /aibox/box/liveAlarmClock/afterAlarmClockSet", r -> {
            User u = Backend.user(r);
            String live = r.q("livePlayId");
            boolean known = live != null && feed.getJSONArray("liveAnnouncements").stream()
                    .anyMatch(l -> live.equals(((JSONObject) l).getString("livePlayId")));
            if (!known) return Backend.fail(Backend.REFUSED, "直播不存在");
            clocks(u, device(u, r.q("deviceId"))).add(Integer.valueOf(live));
            return Backend.ok(true);
        });
    }
}
