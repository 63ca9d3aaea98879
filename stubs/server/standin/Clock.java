/*
 * Stand-in for the alarms and live reminders of the Mine tab. iFLYOS's alerts (home.iflyos.cn
 * /web/alerts: the list, a repeating alert, the two updates, delete) over the alerts the skill part
 * keeps per user under "alerts" (Skill.java serves the single add). The backend's live reminders of
 * the current device (aibox/box/liveAlarmClock/…/current: a page of them by start, delete, update)
 * over the skill part's "live_clocks"; a reminder without its own settings has those of
 * data/clock.json, where a seeded user also has a reminder on each episode of a daily live series.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

final class Clock implements StandIns.Part {
    private static final long START = System.currentTimeMillis() / 60_000 * 60_000;
    private static final String[] DAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final Map<String, String> TEXTS = Map.of("DAILY", "每天", "WEEKDAY", "周一至周五", "WEEKEND", "周末",
            "WORKDAY", "工作日", "RESTDAY", "休息日");
    private static final List<String> SETTINGS = List.of("remindFrequencyType", "advanceRemindTime", "remindTime");
    private JSONObject data;

    private static List<JSONObject> alerts(User u) {
        return u.data("alerts", CopyOnWriteArrayList::new);
    }

    private static JSONObject result(String code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    /** Why the alert can't be set, or null. */
    private static JSONObject refusal(User u, JSONObject a) {
        String type = a.getString("repeat_type");
        if (u.device(a.getString("device_id")) == null) return result("1004", "设备不存在");
        if (type == null) return a.getLongValue("timestamp") * 1000 <= System.currentTimeMillis() ? result("1003", "提醒时间已过") : null;
        boolean ok = String.valueOf(a.get("time")).matches("([01]\\d|2[0-3]):[0-5]\\d") && switch (type) {
            case "WEEKLY" -> a.getJSONArray("repeat_weekdays") != null && !a.getJSONArray("repeat_weekdays").isEmpty()
                    && a.getJSONArray("repeat_weekdays").toJavaList(Integer.class).stream().allMatch(d -> d >= 1 && d <= 7);
            case "MONTHLY" -> a.getIntValue("repeat_date_number") >= 1 && a.getIntValue("repeat_date_number") <= 31;
            case "YEARLY" -> String.valueOf(a.get("repeat_date")).matches("(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])");
            default -> TEXTS.containsKey(type);
        };
        return ok ? null : result("1001", "闹钟设置有误");
    }

    /** The alert as the list gives it: its time and what it repeats on in words, its device's name. */
    private static JSONObject detail(User u, JSONObject a) {
        JSONObject d = (JSONObject) a.clone(), device = u.device(a.getString("device_id"));
        d.fluentPut("id", a.get("alert_id")).fluentPut("sound_name", "默认铃声").fluentPut("device_name", device == null ? null : device.get("alias"));
        String type = a.getString("repeat_type");
        if (type == null) {
            Date at = new Date(a.getLongValue("timestamp") * 1000);
            return d.fluentPut("repeat_type", "NONE").fluentPut("time", new SimpleDateFormat("HH:mm").format(at))
                    .fluentPut("description", new SimpleDateFormat("yyyy年MM月dd日").format(at));
        }
        return d.fluentPut("description", switch (type) {
            case "WEEKLY" -> a.getJSONArray("repeat_weekdays").toJavaList(Integer.class).stream().sorted().map(n -> DAYS[n])
                    .collect(Collectors.joining(","));
            case "MONTHLY" -> "每月" + a.get("repeat_date_number") + "日";
            case "YEARLY" -> a.getString("repeat_date").replaceFirst("(\\d+)-(\\d+)", "每年$1月$2日");
            default -> TEXTS.get(type);
        });
    }

    /** A new alert (update false) or the one with the body's alert_id, made as the body says. */
    private static JSONObject set(StandIns.Req r, boolean update) {
        User u = Iflyos.user(r);
        JSONObject a = r.json(), refused = refusal(u, a);
        List<JSONObject> alerts = alerts(u);
        int at = alerts.stream().map(x -> x.getString("alert_id")).collect(Collectors.toList()).indexOf(a.getString("alert_id"));
        if (update && at < 0) return result("1005", "闹钟不存在");
        if (refused != null) return refused;
        if (update) alerts.set(at, a);
        else alerts.add(a.fluentPut("alert_id", Backend.token()));
        return result("0000", update ? "修改成功" : "添加成功");
    }

    /** The user's live reminders (live id -> device and settings), with the seeded ones on first use. */
    private Map<Integer, JSONObject> clocks(User u) {
        Map<Integer, JSONObject> clocks = Skill.liveClocks(u);
        JSONObject s = data.getJSONObject("reminders").getJSONObject(u.phone);
        if (s != null && u.data.putIfAbsent("live_clocks_seeded", true) == null) {
            for (int i = 0; i < s.getIntValue("episodes"); i++) {
                JSONObject c = (JSONObject) s.clone();
                c.fluentPut("startTime", START + (s.getLongValue("startsInMinutes") + (long) i * s.getLongValue("everyMinutes")) * 60_000);
                clocks.put(s.getIntValue("firstId") + i, c.fluentPut("livePlayId", s.getIntValue("firstId") + i));
            }
        }
        return clocks;
    }

    private static Integer id(StandIns.Req r) {
        return Integer.valueOf(r.json().getString("id"));
    }

    @Override
    public void register(StandIns s) {
        data = User.read("clock.json");
        s.on(Iflyos.HOME, "GET /web/alerts", r -> {
            User u = Iflyos.user(r);
            return new JSONObject().fluentPut("alerts", alerts(u).stream().map(a -> detail(u, a)).collect(Collectors.toList()));
        });
        s.on(Iflyos.HOME, "POST /web/alerts/repeat", r -> set(r, false));
        s.on(Iflyos.HOME, "POST /web/alerts/update_single", r -> set(r, true));
        s.on(Iflyos.HOME, "POST /web/alerts/update_repeat", r -> set(r, true));
        s.on(Iflyos.HOME, "DELETE /web/alerts/*", r -> alerts(Iflyos.user(r)).removeIf(a -> r.seg(2).equals(a.getString("alert_id")))
                ? result("0000", "删除成功") : result("1005", "闹钟不存在"));

        String hosts = Backend.HOSTS;
        s.on(hosts, "GET /aibox/box/liveAlarmClock/list/current", r -> {
            User u = Backend.user(r);
            String device = r.q("deviceId");
            int size = Integer.parseInt(r.q("pageSize")), from = (Integer.parseInt(r.q("pageNo")) - 1) * size;
            Map<Integer, JSONObject> lives = Skill.lives(u).toJavaList(JSONObject.class).stream()
                    .collect(Collectors.toMap(l -> l.getInteger("livePlayId"), l -> l));
            return Backend.ok(clocks(u).entrySet().stream()
                    .filter(e -> e.getValue().get("deviceId") == null || e.getValue().get("deviceId").equals(device))
                    .map(e -> {
                        JSONObject d = new JSONObject();
                        d.putAll(lives.getOrDefault(e.getKey(), new JSONObject()));
                        d.putAll(data.getJSONObject("defaults"));
                        d.putAll(e.getValue());
                        return d.fluentPut("id", String.valueOf(e.getKey()));
                    })
                    .sorted(Comparator.comparingLong(d -> d.getLongValue("startTime"))).skip(from).limit(size).collect(Collectors.toList()));
        });
        s.on(hosts, "POST /aibox/box/liveAlarmClock/delete/current", r -> clocks(Backend.user(r)).remove(id(r)) != null
                ? Backend.ok(true) : Backend.fail(Backend.REFUSED, "提醒不存在"));
        s.on(hosts, "POST /aibox/box/liveAlarmClock/update/current", r -> {
            JSONObject c = clocks(Backend.user(r)).get(id(r)), b = r.json();
            if (c == null) return Backend.fail(Backend.REFUSED, "提醒不存在");
            if (SETTINGS.stream().anyMatch(k -> b.getInteger(k) == null || b.getInteger(k) < 0)) return Backend.fail(Backend.REFUSED, "提醒设置有误");
            SETTINGS.forEach(k -> c.put(k, b.getInteger(k)));
            return Backend.ok(true);
        });
    }
}
