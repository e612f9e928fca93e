// Part of the game-server stand-in (see ZmServer): the performance monitor's servers on the
// server's host. Its profile service (HTTPS, port 38433, /api/MonitorApi/issueProfile) answers a
// game's monitor profile by the zm_id the request names; a profile switched off ("enable" 0) keeps
// the monitor from starting. Its certificate, for the server's host, is made by the JDK's keytool
// into target/zmserver/<host>.p12 when the server starts and none from the last day is there; the
// start and the tests name that file as their JVM's trust store. The report service (port 39989) keeps the samples and reports posted.
package zmserver;

import static zmserver.HttpChannel.obj;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MonitorArea {
    public static final int PROFILE_PORT = 38433;
    public static final int REPORT_PORT = 39989;
    static final String STORE_PASSWORD = "zmserver";
    /** A certificate (valid two days) is made anew when the one there is older than a day. */
    static final long CERTIFICATE_RENEWAL_MS = 24 * 60 * 60_000L;

    /** Whether each zm_id's profile is switched on; an id not named here is. */
    private final Map<String, Boolean> enabled = new HashMap<>();
    /** The profile requests and the reports posted, as their bodies. */
    public final List<String> profileRequests = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    private final ZmServer server;

    MonitorArea(ZmServer server) {
        this.server = server;
        HttpChannel profiles = new HttpChannel(server, PROFILE_PORT, sslContext(server.host));
        server.services.add(profiles);
        profiles.route("/api/MonitorApi/issueProfile", request -> {
            String body = new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            profileRequests.add(body);
            try {
                String zmId = new JSONObject(body).getString("zm_id");
                HttpChannel.json(request.exchange, obj("Result", 1, "RetValue", obj("ConfigJson",
                        obj("enable", enabled.getOrDefault(zmId, true) ? 1 : 0, "monitor_interval", 5, "monitor_times", 3600,
                                "monitor_options", 127, "upload_interval", 300))));
            } catch (JSONException e) {
                HttpChannel.json(request.exchange, obj("Result", 0, "RetValue", "No zm_id."));
            }
        });
        HttpChannel reportChannel = new HttpChannel(server, REPORT_PORT, null);
        server.services.add(reportChannel);
        reportChannel.route("/", request -> {
            reports.add(new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            HttpChannel.json(request.exchange, obj("code", 1));
        });
    }

    /** The host's key and certificate as an SSL context. */
    private static SSLContext sslContext(String host) {
        try {
            return makeSslContext(host);
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("no HTTPS for " + host, e);
        }
    }

    private static SSLContext makeSslContext(String host) throws IOException, GeneralSecurityException, InterruptedException {
        File store = new File("target/zmserver/" + host + ".p12");
        if (store.lastModified() < System.currentTimeMillis() - CERTIFICATE_RENEWAL_MS) {
            makeCertificate(host, store);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void makeCertificate(String host, File store) throws IOException, InterruptedException {
        store.getParentFile().mkdirs();
        store.delete();
        String san = host.matches("[0-9.]+") ? "ip:" + host : "dns:" + host;
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "zmserver",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host, "-ext", "san=" + san,
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool made no certificate for " + host);
        }
    }

    /** A test's own call: switches the profile of a zm_id on or off. */
    public void enable(String zmId, boolean on) {
        synchronized (server) {
            enabled.put(zmId, on);
        }
    }
}
