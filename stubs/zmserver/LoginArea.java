// Part of the game-server stand-in (see ZmServer): start-up and login. The identity code, the
// login lookup, the update info and the announcements over HTTP; on the node, the key exchange
// (0x10), ZM login (0x14), login (0x11, refused with 1000 for a version that must update), the
// login-finished push (0x230), heartbeats (0x12) and the kick-out of an older link (0x402).
package zmserver;

import static zmserver.HttpChannel.obj;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class LoginArea {
    /** How long after a login reply 0x230 follows: the client takes the reply in first. */
    static final long LOGIN_FINISH_DELAY_MS = 500;

    private final ZmServer server;
    private final Accounts accounts;
    private boolean holdLoginFinish;
    private final List<NodeChannel.Link> finishHeld = new ArrayList<>();
    private int latestVersion;
    private int forceVersion;
    private final JSONArray notices = new JSONArray();
    /** The 0x11 reply's function_list: the float menu's entries. */
    public final List<String> functions = new ArrayList<>(List.of("acc", "fri", "arc", "mor", "ach", "hlp", "frm", "sha", "lty"));

    LoginArea(ZmServer server) {
        this.server = server;
        this.accounts = server.accounts;
        HttpChannel http = server.http;
        http.route("/acct/identity_code", request -> {
            String identity = accounts.identities.computeIfAbsent(request.get("device"), device -> Accounts.hex(16));
            HttpChannel.acct(request.exchange, 0, "", obj("identity", identity));
        });
        http.route("/check_login", request -> HttpChannel.json(request.exchange, obj("ret", 0, "desc", "",
                "Proxy_ser", new JSONArray().put(new JSONArray().put(1).put(server.host + ":" + ZmServer.NODE_PORT)),
                "BackupNS", new JSONArray().put("http://" + server.host + ":" + ZmServer.HTTP_PORT + "/backup_ns"),
                "voice_ser", new JSONArray().put(new JSONArray().put(server.host + ":" + ZmServer.HTTP_PORT)),
                "down_img_ser", obj("user_head", new JSONArray().put(server.httpBase() + "/head/")))));
        http.route("/backup_ns", request -> HttpChannel.json(request.exchange,
                obj("ret", 0, "conn", server.host + ":" + ZmServer.BACKUP_NODE_PORT)));
        http.route("/acct/service_item", request -> {
            Accounts.Account account = accounts.find(request.get("account"));
            HttpChannel.acct(request.exchange, 0, "", obj("agreed", account != null && account.agreedTerms));
        });
        http.route("/service_item", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Terms of service</h1><p>Play fair; your account is yours alone.</p></body></html>"));
        http.route("/acct/service_item_agree", request -> {
            Accounts.Account account = accounts.find(request.get("account"));
            if (account == null) {
                HttpChannel.acct(request.exchange, 10300, "", null);
                return;
            }
            account.agreedTerms = true;
            HttpChannel.acct(request.exchange, 0, "", null);
        });

        http.route("/update_info", request -> HttpChannel.json(request.exchange, obj("code", 1, "data", obj(
                "version", String.valueOf(latestVersion), "forceUpdateVersion", String.valueOf(forceVersion), "url", updateUrl()))));
        http.route("/notice", request -> HttpChannel.json(request.exchange, obj("ext_data", obj("items", notices))));

        server.on(0x10, (link, body) -> link.sendKey(0x10));
        server.on(0x12, (link, body) -> link.send(new NodeChannel.Frame(0x12).i32(body.readInt()).i32(now())));
        server.on(0x14, (link, body) -> {
            int seq = body.readInt();
            body.readUnsignedShort();
            String name = body.readUtf8String();
            String md5 = body.readUtf8String();
            int result = accounts.checkPassword(name, md5);
            NodeChannel.Frame reply = new NodeChannel.Frame(0x14).i32(seq).u16(result);
            link.send(result == 0 ? reply.str(name).str(accounts.issueTicket(accounts.find(name))) : reply.str(refusal(result, name)));
        });
        server.on(0x11, (link, body) -> {
            int seq = body.readInt();
            body.readUtf8String();
            String name = body.readUtf8String();
            String password = body.readUtf8String();
            body.readUtf8String();
            body.readByte();
            if (Accounts.number(body.readUtf8String()) < forceVersion) {
                link.send(new NodeChannel.Frame(0x11).i32(seq).u16(1000).str("This version of the game is no longer supported.")
                        .str(obj("update_info", obj("url", updateUrl()).toString()).toString()));
                return;
            }
            Accounts.Account account = accounts.find(name);
            String refused = null;
            if (account == null && !password.isEmpty()) {
                // A guest's or a channel account's first login makes its account.
                account = accounts.create(name, password, false);
            } else if (account == null) {
                refused = "The account " + name + " has no token.";
            } else if (!accounts.isLogin(account, password)) {
                refused = "The login of " + name + " is no longer valid. Enter the password again.";
            }
            if (refused != null) {
                link.send(new NodeChannel.Frame(0x11).i32(seq).u16(1).str(refused).str("{}"));
                return;
            }
            link.account = account;
            ZmServer.say(name + " logged in (uid " + account.uid + ")");
            NodeChannel.Link older = server.online.put(account.uid, link);
            if (older != null && older != link) {
                older.send(new NodeChannel.Frame(0x402).i32(1).str("The account " + name + " has logged in on another device."));
            }
            link.send(new NodeChannel.Frame(0x11).i32(seq).u16(0).i32(accounts.nextMobileId++).i32(account.uid)
                    .str(account.boundAccount).str(obj("WXAppID", "wx-standin", "function_list", new JSONArray(functions),
                            "reservation_gift", account.reservationGift ? 1 : 0, "test_play_flag", account.trial ? 1 : 0).toString()));
            server.later(LOGIN_FINISH_DELAY_MS, () -> finish(link));
        });
    }

    private void finish(NodeChannel.Link link) {
        if (holdLoginFinish) {
            finishHeld.add(link);
        } else if (link.isOpen()) {
            link.send(new NodeChannel.Frame(0x230));
            server.loginListeners.forEach(listener -> listener.accept(link));
        }
    }

    /**
     * A test's own call: publishes the game's newest version (versionCode; this build's is the manifest's 1) and
     * the oldest one that may still log in. /update_info tells them; an older login is refused with 1000 (forced update).
     */
    public void publish(int latest, int force) {
        synchronized (server) {
            latestVersion = latest;
            forceVersion = force;
        }
    }

    /** A test's own call: an announcement for /notice (type 0 shown once, 2 after an upgrade). */
    public void announce(int type, String title, String content) {
        synchronized (server) {
            notices.put(obj("platform", 2, "type", type, "title", title, "content", content));
        }
    }

    private String updateUrl() {
        return "http://" + server.host + ":" + ZmServer.HTTP_PORT + "/download/m2csm-" + latestVersion + ".apk";
    }

    /** A test's own call: holds the login-finished push (0x230) until it is released. */
    public void holdLoginFinish(boolean hold) {
        synchronized (server) {
            holdLoginFinish = hold;
            if (!hold) {
                finishHeld.forEach(this::finish);
                finishHeld.clear();
            }
        }
    }

    /** The node's text for a refused ZM account (Accounts.checkPassword); empty lets the client use its own. */
    static String refusal(int result, String name) {
        return result == 23 ? "The account " + name + " does not exist." : result == 1 ? "Wrong password for " + name + "." : "";
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
