package zmserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import org.junit.rules.ExternalResource;

/** The game-server stand-in in the test's own process, on this machine, fresh for each test. */
public class TestServer extends ExternalResource {
    public ZmServer server;
    private final List<OtherPlayer> players = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        server = new ZmServer(System.getProperty("zm.server.host", "127.0.0.1")).start();
    }

    @Override
    protected void after() {
        for (OtherPlayer player : players) {
            try {
                player.close();
            } catch (IOException ignored) {
            }
        }
        server.stop();
    }

    /** Drops the player's link to the node, as a network loss would. */
    public void dropLink(int uid) {
        synchronized (server) {
            server.online.get(uid).close();
        }
    }

    /** The login tickets the server issued expire, as they do after a while: a login with one is refused. */
    public void expireTickets() {
        synchronized (server) {
            server.accounts.expireTickets();
        }
    }

    /** A save in the cloud as another device left it: the object's bytes and the time it carries. */
    public void cloudSave(String key, byte[] data, Date time) {
        synchronized (server) {
            server.archives.objects.put(key, new ArchiveArea.StoredObject(data, time));
        }
    }

    /** The bytes of a save in the cloud, or null. */
    public byte[] cloudSave(String key) {
        synchronized (server) {
            ArchiveArea.StoredObject object = server.archives.objects.get(key);
            return object == null ? null : object.data;
        }
    }

    /** A registered ZM account, as the account centre keeps it (made once); returns its uid. */
    public int zmAccount(String name, String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        synchronized (server) {
            int uid = server.uidOf(name);
            return uid >= 0 ? uid : server.accounts.create(name, String.format("%032x", new BigInteger(1, md5)), true).uid;
        }
    }

    /** Waits until the server has seen the player's link close. */
    public void awaitOffline(int uid) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (server) {
                if (!server.online.containsKey(uid)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(uid + " is still online");
    }

    /** Another player: a new ZM account logged in on a link of its own, named nick. */
    public OtherPlayer player(String name, String nick) throws Exception {
        zmAccount(name, "other123");
        OtherPlayer player = new OtherPlayer(server.host);
        players.add(player);
        player.zmLogin(name, "other123");
        player.rename(nick);
        return player;
    }
}
