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
        Path root = StandIns.DIR.resolve("data/upgrade").toAbsolutePath().normalize();
        s.on(HOSTS, "GET /**", r -> {
            Path file = root.resolve(r.host + r.url.encodedPath()).normalize();
            return file.startsWith(root) && Files.isRegularFile(file)
                    ? StandIns.response(200, "").setHeader("Content-Type", "application/json; charset=utf-8").setBody(new Buffer().write(Files.readAllBytes(file)))
                    : null;
        });
    }
}
