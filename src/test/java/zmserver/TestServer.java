package zmserver;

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
    public int zmAccount(String name, String password) {
        synchronized (server) {
            return server.accounts.create(name, Accounts.md5(password), true).uid;
        }
    }
}
