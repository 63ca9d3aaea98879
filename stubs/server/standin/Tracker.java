/*
 * Stand-in for the tracker hosts: takes the tracker's events (one or a batch) and keeps them;
 * GET /standin/track lists what arrived, oldest first.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class Tracker implements StandIns.Part {
    static final String HOSTS = "track.example gray-track.example daily-track.example dev-track.example";
    private static final List<Object> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void register(StandIns s) {
        StandIns.Handler take = r -> {
            EVENTS.add(JSON.parse(r.body()));
            return new JSONObject().fluentPut("code", 0);
        };
        s.on(HOSTS, "POST /goblin/track/action/v1", take);
        s.on(HOSTS, "POST /goblin/track/action/batch/v1", take);
        s.on("*", "GET /standin/track", r -> EVENTS);
    }
}
