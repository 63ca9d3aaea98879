/*
 * Stand-in for the upgrade-file hosts: serves the files under data/upgrade/<host>/<path> (the app's
 * upgrade descriptions, and a placeholder file at each update package's address).
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import okio.Buffer;

final class Upgrade implements StandIns.Part {
    static final String HOSTS = "upgrade.appserver.example daily-appconfig.appserver.example config-bucket.oss.example oss-appconfig.example daily-appconfig.example";

    @Override
    public void register(StandIns s) {
        StandIns.Handler json = files("data/upgrade", "application/json; charset=utf-8");
        StandIns.Handler apk = files("data/upgrade", "application/vnd.android.package-archive");
        s.on(HOSTS, "GET /**", r -> (r.url.encodedPath().endsWith(".apk") ? apk : json).handle(r));
    }

    /** Serves the files under dir (in stubs/server) by host and path, as the given content type. */
    static StandIns.Handler files(String dir, String type) {
        Path root = StandIns.DIR.resolve(dir).toAbsolutePath().normalize();
        return r -> {
            Path file = root.resolve(r.host + r.url.encodedPath()).normalize();
            return file.startsWith(root) && Files.isRegularFile(file)
                    ? StandIns.response(200, "").setHeader("Content-Type", type).setBody(new Buffer().write(Files.readAllBytes(file)))
                    : null;
        };
    }
}
