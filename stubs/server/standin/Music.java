/*
 * Stand-in for iFLYOS's media calls (api.iflyos.cn, the SDK's MediaApi): the catalogue of
 * data/music.json (channel groups, sections, song lists, search) and, per device, what the speaker
 * would do: its play queue, current song, playing or not, and volume. Each control changes that state,
 * answers with it and pushes it to the device's ALIAS push sockets; an offline device refuses controls.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

final class Music implements StandIns.Part {
    private static final Map<String, JSONObject> LISTS = new TreeMap<>();
    private static final AtomicLong TIME = new AtomicLong();
    private static JSONObject data;

    /** The songs of a list as the SDK's Music objects; their id is "<list id>-<index>". */
    private static List<JSONObject> songs(String listId) {
        JSONObject l = LISTS.get(listId);
        if (l == null) throw new StandIns.Reply(404, error("not_found", "歌单不存在"));
        JSONArray s = l.getJSONArray("songs");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            out.add(new JSONObject().fluentPut("id", listId + "-" + i).fluentPut("name", s.getJSONArray(i).get(0))
                    .fluentPut("artist", s.getJSONArray(i).get(1)).fluentPut("source_type", "catalogue")
                    .fluentPut("source_description", l.get("name")));
        }
        return out;
    }

    private static JSONObject item(String id, JSONObject l) {
        return new JSONObject().fluentPut("id", id).fluentPut("name", l.get("name")).fluentPut("image", "")
                .fluentPut("category_name", l.get("category")).fluentPut("from", l.getJSONArray("songs").size() + "首");
    }

    private static List<JSONObject> section(String id) {
        return LISTS.entrySet().stream().filter(e -> id.equals(e.getValue().getString("section")))
                .map(e -> item(e.getKey(), e.getValue())).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, StandIns.Req r) {
        int limit = Integer.parseInt(r.q("limit")), from = (Integer.parseInt(r.q("page")) - 1) * limit;
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + limit, all.size()));
    }

    private static JSONObject error(String code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    /** A device's player: queue (Music objects), index, playing, volume. */
    private static final class Player {
        final String deviceId;
        List<JSONObject> queue = new ArrayList<>();
        /**
         * A player's volume starts at a fixed 40 here, not a level read from a speaker, and
         * state() always reports mute as false.
         */
        int index, volume = 40;
        boolean playing;

        Player(String deviceId) {
            this.deviceId = deviceId;
        }

        JSONObject state() {
            return new JSONObject().fluentPut("device_id", deviceId)
                    .fluentPut("music", queue.isEmpty() ? null : queue.get(index))
                    .fluentPut("music_player", new JSONObject().fluentPut("playing", playing))
                    .fluentPut("speaker", new JSONObject().fluentPut("volume", volume).fluentPut("mute", false));
        }

        void play(List<JSONObject> songs, String mediaId) {
            queue = songs;
            index = Math.max(0, indexOf(mediaId));
            playing = !queue.isEmpty();
        }

        int indexOf(String mediaId) {
            for (int i = 0; i < queue.size(); i++) if (queue.get(i).getString("id").equals(mediaId)) return i;
            return -1;
        }
    }

    /** The player of the request's device (device_id in the query or the JSON body). */
    private static Player player(StandIns.Req r) {
        User u = Iflyos.user(r);
        String id = r.q("device_id") != null ? r.q("device_id") : r.json().getString("device_id");
        JSONObject d = id == null ? null : u.device(id);
        if (d == null) throw new StandIns.Reply(404, error("device_not_found", "设备不存在"));
        Map<String, Player> players = u.data("music_players", ConcurrentHashMap::new);
        return players.computeIfAbsent(d.getString("device_id"), Player::new);
    }

    interface Control {
        void apply(Player p, JSONObject body);
    }

    /** A control of the device: refused while it is offline; else applied, answered and pushed. */
    private static void control(StandIns s, String path, Control c) {
        s.on(Iflyos.API, "POST /sdk/v1/media_control/" + path, r -> {
            Player p = player(r);
            if ("offline".equals(Iflyos.user(r).device(p.deviceId).getString("status"))) {
                throw new StandIns.Reply(400, error("device_offline", "设备离线，无法控制"));
            }
            c.apply(p, r.json());
            JSONObject state = p.state();
            long now = TIME.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
            Iflyos.push("ALIAS:" + p.deviceId, new JSONObject().fluentPut("type", "media_state").fluentPut("timestamp", now).fluentPut("data", state));
            return state;
        });
    }

    @Override
    public void register(StandIns s) {
        data = User.read("music.json");
        data.getJSONObject("lists").forEach((id, l) -> LISTS.put(id, (JSONObject) l));
        s.on(Iflyos.API, "GET /sdk/v1/media/groups", r -> {
            Iflyos.user(r);
            JSONArray groups = new JSONArray();
            for (Object o : data.getJSONArray("groups")) {
                JSONObject g = (JSONObject) ((JSONObject) o).clone();
                List<JSONObject> items = section(g.getString("section_id"));
                groups.add(g.fluentPut("items", items.subList(0, Math.min(6, items.size()))).fluentPut("has_more", items.size() > 6));
            }
            return new JSONObject().fluentPut("banners", new JSONArray()).fluentPut("groups", groups);
        });
        s.on(Iflyos.API, "GET /sdk/v1/media/sections/*", r -> {
            Iflyos.user(r);
            return new JSONObject().fluentPut("section_id", r.seg(4)).fluentPut("items", section(r.seg(4)));
        });
        s.on(Iflyos.API, "GET /sdk/v1/media/groups/*/items", r -> {
            Iflyos.user(r);
            List<JSONObject> songs = songs(r.seg(4));
            return item(r.seg(4), LISTS.get(r.seg(4))).fluentPut("items", page(songs, r));
        });
        s.on(Iflyos.API, "GET /sdk/v1/media/search", r -> {
            Iflyos.user(r);
            String kw = r.q("keyword");
            List<JSONObject> found = LISTS.keySet().stream().flatMap(id -> songs(id).stream())
                    .filter(m -> m.getString("name").contains(kw) || m.getString("artist").contains(kw)).collect(Collectors.toList());
            return new JSONObject().fluentPut("total", found.size()).fluentPut("page", Integer.parseInt(r.q("page")))
                    .fluentPut("limit", Integer.parseInt(r.q("limit"))).fluentPut("results", page(found, r));
        });
        s.on(Iflyos.API, "GET /sdk/v1/media/playlist", r -> {
            Player p = player(r);
            return new JSONObject().fluentPut("playlist", p.queue).fluentPut("total", p.queue.size());
        });
        s.on(Iflyos.API, "GET /sdk/v1/media_control/state", r -> player(r).state());
        control(s, "stop", (p, b) -> p.playing = false);
        control(s, "resume", (p, b) -> p.playing = !p.queue.isEmpty());
        control(s, "prev", (p, b) -> p.play(p.queue, p.queue.isEmpty() ? null : p.queue.get((p.index + p.queue.size() - 1) % p.queue.size()).getString("id")));
        control(s, "next", (p, b) -> p.play(p.queue, p.queue.isEmpty() ? null : p.queue.get((p.index + 1) % p.queue.size()).getString("id")));
        control(s, "set_volume", (p, b) -> p.volume = Math.max(0, Math.min(100, b.getIntValue("volume"))));
        control(s, "play_group", (p, b) -> p.play(songs(b.getString("group_id")), b.getString("media_id")));
        control(s, "play_now", (p, b) -> p.play(p.queue, b.getString("media_id")));
        control(s, "play", (p, b) -> p.play(songs(b.getString("media_id").replaceFirst("-\\d+$", "")).stream()
                .filter(m -> m.getString("id").equals(b.getString("media_id"))).collect(Collectors.toList()), null));
    }
}
