/*
 * Stand-in servers for the hosts the app talks to (hosts.txt beside this folder): one program, one TLS
 * listener on <address>:443 that answers each request by its Host header. Maven starts it before the
 * tests; README.md tells how to start it by hand. Arguments: address, folder for the generated files,
 * and "files" to only write the hosts file and the TLS stores (made when missing) and stop.
 *
 * A part adds its stand-in as a file with a Part (its routes) and one line in PARTS.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandIns extends Dispatcher {

    static final Part[] PARTS = {new Backend(), new Iflyos(), new Upgrade(), new Tracker(), new Mine(), new Music(), new Home(), new Skill(), new Pages(), new Chat(), new Instruction(), new BindAp(), new Clock()};

    static final Path DIR = Path.of("stubs/server");
    /** The address the stand-ins listen on (the servers' main sets it before the parts register). */
    static InetAddress address;
    private static final char[] PASSWORD = "standin".toCharArray();

    interface Part {
        void register(StandIns s);
    }

    interface Handler {
        /** The answer: a MockResponse, a String (text), null (404) or anything else (JSON). */
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer at once, e.g. when a token is refused. */
    static final class Reply extends RuntimeException {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** A request: its host (from the Host header), url, decoded path segments, header and body. */
    static final class Req {
        final RecordedRequest raw;
        final String host;
        final HttpUrl url;

        Req(RecordedRequest raw) {
            this.raw = raw;
            String h = raw.getHeader("Host") != null ? raw.getHeader("Host") : raw.getHeader(":authority");
            host = h.replaceFirst(":\\d+$", "");
            url = HttpUrl.get("https://" + host + raw.getPath());
        }

        String q(String name) {
            return url.queryParameter(name);
        }

        /** Path segment i, counted from 0 ("/sdk/v1/x": 2 is "x"). */
        String seg(int i) {
            return url.pathSegments().get(i);
        }

        String header(String name) {
            return raw.getHeader(name);
        }

        String body() {
            return raw.getBody().clone().readUtf8();
        }

        JSONObject json() {
            String b = body();
            return b.isEmpty() ? new JSONObject() : JSON.parseObject(b);
        }
    }

    private record Route(List<String> hosts, String method, String[] path, Handler handler) {
        boolean matches(Req r) {
            List<String> p = r.url.pathSegments();
            if (!method.equals(r.raw.getMethod()) || !(hosts.contains("*") || hosts.contains(r.host))) return false;
            for (int i = 0; i < path.length; i++) {
                if (path[i].equals("**")) return true;
                if (i >= p.size() || !(path[i].equals("*") || path[i].equals(p.get(i)))) return false;
            }
            return p.size() == path.length;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /**
     * Adds a route: hosts separated by spaces ("*": any host), route "METHOD /path" where a segment
     * "*" matches any one segment and a last segment "**" matches the rest.
     */
    void on(String hosts, String route, Handler handler) {
        String[] m = route.split(" ", 2);
        routes.add(new Route(List.of(hosts.split(" ")), m[0], m[1].substring(1).split("/", -1), handler));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest raw) {
        Req r = new Req(raw);
        try {
            for (Route route : routes) {
                if (route.matches(r)) {
                    Object body = route.handler.handle(r);
                    return body == null ? response(404, "not found") : response(200, body);
                }
            }
            return response(404, "no stand-in for " + raw.getMethod() + " " + r.host + r.url.encodedPath());
        } catch (Reply e) {
            return response(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            return response(500, String.valueOf(e));
        }
    }

    static MockResponse response(int status, Object body) {
        if (body instanceof MockResponse m) return m;
        MockResponse m = new MockResponse().setResponseCode(status);
        if (body instanceof String s) return m.setHeader("Content-Type", "text/plain; charset=utf-8").setBody(s);
        return m.setHeader("Content-Type", "application/json; charset=utf-8").setBody(JSON.toJSONString(body));
    }

    public static void main(String[] args) throws Exception {
        String address = args[0];
        Path dir = Path.of(args[1]);
        List<String> hosts = Files.readAllLines(DIR.resolve("hosts.txt")).stream()
                .map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
        Files.createDirectories(dir);
        Files.write(dir.resolve("hosts"), hosts.stream().map(h -> address + " " + h).collect(Collectors.toList()));
        Path key = dir.resolve("server.p12"), trust = dir.resolve("trust.p12"), cert = dir.resolve("standin.crt");
        if (!Files.exists(trust) || Files.getLastModifiedTime(trust).compareTo(Files.getLastModifiedTime(DIR.resolve("hosts.txt"))) < 0) {
            for (Path p : List.of(key, trust, cert)) Files.deleteIfExists(p);
            keytool("-genkeypair", "-keystore", key, "-alias", "standin", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", "SAN=" + hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")));
            keytool("-exportcert", "-keystore", key, "-alias", "standin", "-file", cert);
            keytool("-importcert", "-noprompt", "-keystore", trust, "-alias", "standin", "-file", cert);
        }
        if (args.length > 2) return;

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(key)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        StandIns.address = InetAddress.getByName(address);
        StandIns s = new StandIns();
        s.on("*", "GET /standin/ping", r -> "ok");
        s.on("*", "POST /standin/reset", r -> {
            User.ALL.remove(r.q("phone"));
            return "ok";
        });
        for (Part p : PARTS) p.register(s);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(s);
        server.start(InetAddress.getByName(address), 443);
        System.out.println("stand-ins: listening on " + address + ":443");
    }

    private static void keytool(Object... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        for (Object a : args) command.add(a.toString());
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", new String(PASSWORD)));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool failed: " + command);
    }
}
