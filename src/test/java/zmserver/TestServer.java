package zmserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import org.junit.rules.ExternalResource;

/** The game-server stand-in in the test's own process, on this machine, fresh for each test. */
public class TestServer extends ExternalResource {
    public ZmServer server;

    @Override
    protected void before() throws Exception {
        server = new ZmServer(System.getProperty("zm.server.host", "127.0.0.1")).start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Drops the player's link to the node, as a network loss would. */
    public void dropLink(int uid) {
        synchronized (server) {
            server.online.get(uid).close();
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
}
