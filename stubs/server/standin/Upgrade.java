/*
 * Stand-in for the upgrade-file hosts: serves the files under data/upgrade/<host>/<path> (the app's
 * upgrade descriptions).
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import okio.Buffer;

final class Upgrade implements StandIns.Part {
    static final String HOSTS = "upgrade.appserver.example daily-appconfig.appserver.example config-bucket.oss.example oss-appconfig.example daily-appconfig.example";

    @Override
    public void register(StandIns s) {
        s.on(HOSTS, "GET /**", files("data/upgrade", "application/json"));
    }

    /** Serves the files under dir (in stubs/server) by host and path, as the given type. */
    static StandIns.Handler files(String dir, String type) {
        Path root = StandIns.DIR.resolve(dir).toAbsolutePath().normalize();
        return r -> {
            Path file = root.resolve(r.host + r.url.encodedPath()).normalize();
            return file.startsWith(root) && Files.isRegularFile(file)
                    ? StandIns.response(200, "").setHeader("Content-Type", type + "; charset=utf-8").setBody(new Buffer().write(Files.readAllBytes(file)))
                    : null;
        };
    }
}
