package zmserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

    /** A registered ZM account, as the account centre keeps it; returns its uid. */
    public int zmAccount(String name, String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        synchronized (server) {
            return server.accounts.create(name, String.format("%032x", new BigInteger(1, md5)), true).uid;
        }
    }
}
