package com.zallarix.zmgame;

import org.junit.After;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import zmserver.OtherPlayer;
import zmserver.TestServer;

/**
 * A job from the start: the game on the host (one launch a test class, each in its own JVM), the
 * engine stand-in calling ZMGame, the player's hand, and the server stand-in in this process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostClock.class, HostPage.class, HostAudio.class})
public abstract class GameTest {
    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret12";

    @Rule
    public TestServer server = new TestServer();
    protected Host host;

    /** The engine logs in with ZM (the login page), the player types the account and password and taps log in. */
    protected Host zmLogin(String account, String password) {
        return zmLogin(account, password, "zmLogin");
    }

    private Host zmLogin(String account, String password, String engineScript) {
        host = Host.launch(engineScript);
        return host.play("type accountInputLayout " + account + ";type passwordInputLayout " + password + ";tap loginTv");
    }

    /** A ZM account that owns the game, logged in from the start through the page, terms agreed. */
    protected Host zmLoginOwned() throws Exception {
        return zmLoginOwned("");
    }

    /** The same, and then the engine plays these actions (separated by ';'). */
    protected Host zmLoginOwned(String then) throws Exception {
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        zmLogin(PHONE, PASSWORD, "zmLogin;await onZMLoginSuccess;" + then).play("tap agreeTv");
        if (!host.await("ZMGameNative.onZMLoginSuccess()", 20000)) {
            throw new AssertionError("no ZM login");
        }
        return host;
    }

    /** A second player with a ZM account of its own, logged in on its own link (the caller closes it). */
    protected OtherPlayer otherPlayer(String phone) throws Exception {
        server.zmAccount(phone, "other123");
        OtherPlayer other = new OtherPlayer(System.getProperty("zm.server.host", "127.0.0.1"));
        if (other.zmLogin(phone, "other123") != 0) {
            throw new AssertionError("no login of " + phone);
        }
        return other;
    }

    /** The uid of the game's own account (PHONE). */
    protected int gameUid() {
        return server.server.uidOf(PHONE);
    }

    @After
    public void closeGame() {
        if (host != null) {
            host.close();
        }
    }
}
