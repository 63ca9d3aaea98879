/*
 * A user of the stand-ins, by phone number: the backend account and its sessions, the iFLYOS account
 * and its devices, and what the feature parts keep for the user (data). Users listed in
 * data/users.json start registered, with their devices; POST /standin/reset?phone= drops a user, who
 * starts again from that data on next use.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;

final class User {
    static final Map<String, User> ALL = new ConcurrentHashMap<>();
    static final JSONObject SEEDS = read("users.json");
    private static final AtomicInteger IDS = new AtomicInteger(1000);

    final String phone;
    final int id = IDS.incrementAndGet();
    final String userId = "U" + id, iflyosUserId = "iflyos-user-" + id;
    /** This user's entry of data/users.json (a fresh copy), or an empty object. */
    final JSONObject seed;
    boolean agreed, verified;
    String sms, iflyosToken;
    final Set<String> sessions = ConcurrentHashMap.newKeySet();
    final List<JSONObject> devices = new CopyOnWriteArrayList<>();
    final Map<String, Object> data = new ConcurrentHashMap<>();

    User(String phone, boolean seeded) {
        this.phone = phone;
        JSONObject s = seeded ? SEEDS.getJSONObject("users").getJSONObject(phone) : null;
        seed = s == null ? new JSONObject() : JSON.parseObject(s.toJSONString());
        agreed = s != null;
        if (s != null) devices.addAll(seed.getJSONArray("devices").toJavaList(JSONObject.class));
    }

    static User of(String phone) {
        return ALL.computeIfAbsent(phone, p -> new User(p, true));
    }

    static User find(Predicate<User> p) {
        return ALL.values().stream().filter(p).findFirst().orElse(null);
    }

    /** The device with this id, or whose id ends in "." + id (the id without its client id). */
    JSONObject device(String id) {
        return devices.stream().filter(d -> d.getString("device_id").equals(id) || d.getString("device_id").endsWith("." + id))
                .findFirst().orElse(null);
    }

    /** A feature part's state for this user, made by init on first use. */
    @SuppressWarnings("unchecked")
    <T> T data(String key, Supplier<T> init) {
        return (T) data.computeIfAbsent(key, k -> init.get());
    }

    static JSONObject read(String name) {
        try {
            return JSON.parseObject(Files.readString(StandIns.DIR.resolve("data").resolve(name)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
