/*
 * Stand-in for the custom voice instructions: iFLYOS's training plans (api.iflyos.cn, kept per user
 * in the order they were made: list, detail, save, delete, the phrase check, the action types and
 * their option columns) and the backend's province and city list. The types, options and places
 * come from data/instruction.json.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class Instruction implements StandIns.Part {
    private JSONObject data;

    /** The user's instructions by token. */
    private static Map<String, JSONObject> plans(User u) {
        return u.data("instructions", LinkedHashMap::new);
    }

    private static StandIns.Reply refused(int status, String message) {
        return new StandIns.Reply(status, new JSONObject().fluentPut("code", String.valueOf(status)).fluentPut("message", message));
    }

    @Override
    public void register(StandIns s) {
        data = User.read("instruction.json");
        String api = Iflyos.API;
        s.on(api, "GET /sdk/v1/ifttts", r -> plans(Iflyos.user(r)).values());
        s.on(api, "GET /sdk/v1/ifttts/*", r -> plans(Iflyos.user(r)).get(r.seg(3)));
        s.on(api, "DELETE /sdk/v1/ifttts", r -> {
            Map<String, JSONObject> plans = plans(Iflyos.user(r));
            r.json().getJSONArray("tokens").forEach(plans::remove);
            return new JSONObject();
        });
        s.on(api, "POST /sdk/v1/ifttt/check", r -> {
            String text = r.json().getString("text");
            if (text == null || text.isBlank() || text.length() > 20) throw refused(400, "语料需为1-20个字");
            boolean used = plans(Iflyos.user(r)).values().stream().anyMatch(p -> "voice".equals(p.getString("execType"))
                    && p.getJSONObject("execData").getJSONArray("wakeUpWord").contains(text));
            if (used) throw refused(409, "已被其他指令使用");
            return new JSONObject();
        });
        s.on(api, "POST /sdk/v1/ifttt/*", r -> {
            Map<String, JSONObject> plans = plans(Iflyos.user(r));
            JSONObject plan = r.json();
            JSONArray types = data.getJSONObject("actionTypes").getJSONArray(plan.getString("execType"));
            JSONArray operations = plan.getJSONArray("operations");
            if (types == null || plan.getJSONObject("execData") == null || operations == null || operations.isEmpty()
                    || !operations.stream().allMatch(o -> types.stream().anyMatch(t -> Objects.equals(((JSONObject) t).get("value"), ((JSONObject) o).get("type"))))) {
                throw refused(400, "指令内容不完整");
            }
            String token = r.seg(3).isEmpty() ? Backend.token() : r.seg(3);
            if (!r.seg(3).isEmpty() && !plans.containsKey(token)) return null;
            plans.put(token, plan.fluentPut("token", token));
            return plan;
        });
        s.on(api, "GET /web/ifttt/actionTypes/*", r -> data.getJSONObject("actionTypes").get(r.seg(3)));
        s.on(api, "GET /sdk/v1/ifttt/actionTypes/*/*", r -> data.getJSONObject("actionTypes").containsKey(r.seg(4))
                ? data.getJSONObject("columns").get(r.seg(5)) : null);
        s.on(Backend.HOSTS, "GET /usercenter/location/getLocations/special", r -> {
            Backend.user(r);
            return Backend.ok(data.get("locations"));
        });
    }
}
