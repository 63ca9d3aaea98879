/*
 * Stand-in for the backend's home feed (api.appserver.example and twins): the dashboard of a device
 * (skills, song sheet from data/home.json; the anchors and live announcements, with this user's
 * follows and reminders, from the skill part, which also serves following and reminders).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class Home implements StandIns.Part {
    private JSONObject feed;

    @Override
    public void register(StandIns s) {
        feed = User.read("home.json");

        s.on(Backend.HOSTS, "GET /aibox/home/detail", r -> {
            User u = Backend.user(r);
            if (r.q("deviceId") == null || u.device(r.q("deviceId")) == null) return Backend.fail(Backend.REFUSED, "设备不存在");
            return Backend.ok(JSON.parseObject(feed.toJSONString())
                    .fluentPut("recommendAnchors", Skill.anchors(u)).fluentPut("liveAnnouncements", Skill.lives(u)));
        });
    }
}
