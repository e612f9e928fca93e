// Part of the game-server stand-in (see ZmServer): the log server, on port 40002 of the server's
// host. Its check (/log/check?app_id=&account=) asks for an account's logs unless a test's own call
// said it wants none, and names the upload URL with a token of its own either way (a forced upload
// goes all the same); the upload (a multipart form of the request's fields and the zip as
// "file") is kept with the fields, under the account its token was issued for.
package zmserver;

import static zmserver.HttpChannel.obj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LogArea {
    public static final int PORT = 40002;

    /** One upload: its account, its form's fields and the names of the files in its zip. */
    public static final class Upload {
        public final String account;
        public final Map<String, String> fields;
        public final List<String> files = new ArrayList<>();

        Upload(String account, Map<String, String> fields, byte[] zip) throws IOException {
            this.account = account;
            this.fields = fields;
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    files.add(entry.getName());
                }
            }
        }
    }

    /** Each upload token's account. */
    private final Map<String, String> tokens = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    /** The accounts whose logs the server does not ask for. */
    private final Set<String> unwanted = new HashSet<>();
    private final ZmServer server;

    LogArea(ZmServer server) {
        this.server = server;
        HttpChannel http = new HttpChannel(server, PORT, null);
        server.services.add(http);
        http.route("/log/check", request -> {
            String token = Accounts.hex(16);
            tokens.put(token, request.get("account"));
            HttpChannel.json(request.exchange, obj("upload", !unwanted.contains(request.get("account")), "url", "/log/upload?token=" + token));
        });
        http.route("/log/upload", request -> {
            String account = tokens.get(request.get("token"));
            byte[] zip = request.files.values().stream().findFirst().orElse(null);
            if (account == null || zip == null) {
                HttpChannel.send(request.exchange, 403, "text/plain", "No upload of ours.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            uploads.add(new Upload(account, new HashMap<>(request.query), zip));
            ZmServer.say("logs of " + account + ": " + uploads.get(uploads.size() - 1).files);
            HttpChannel.json(request.exchange, obj("code", 1));
        });
    }

    /** A test's own call: whether the server asks for the account's logs. */
    public void want(String account, boolean wanted) {
        synchronized (server) {
            if (wanted) {
                unwanted.remove(account);
            } else {
                unwanted.add(account);
            }
        }
    }
}
