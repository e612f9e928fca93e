package com.zallarix.zmgame;

import com.zallarix.zmgamesdk.core.SDKCore;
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
@Config(shadows = {HostClock.class, HostPage.class, HostMicrophone.class, HostMemory.class, HostAudio.class})
public abstract class GameTest {
    static final String PHONE = "13800000001";
    static final String PASSWORD = "secret12";
    /** The player's taps that open the friend panel from the float logo (for an owner). */
    static final String FRIEND_PANEL = "tap iv_float_logo;tap iv_float_logo;tap rl_friend;";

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

    /** The same (the account made first unless it is there), and then the engine plays these actions (separated by ';'). */
    protected Host zmLoginOwned(String then) throws Exception {
        server.server.markOwned(gameUid() < 0 ? server.zmAccount(PHONE, PASSWORD) : gameUid(), 1);
        zmLogin(PHONE, PASSWORD, "zmLogin;await onZMLoginSuccess;" + then).play("tap agreeTv");
        if (!host.await("ZMGameNative.onZMLoginSuccess()", 20000)) {
            throw new AssertionError("no ZM login");
        }
        // The player acts once the node's login has finished (its 0x230), as the friend screens require.
        for (int i = 0; i < 100 && SDKCore.getInstance().getStateMachine().getState() != 3; i++) {
            host.runFor(100);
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

    /** The uid of the game's own account (PHONE), -1 before it is made. */
    protected int gameUid() {
        return server.server.uidOf(PHONE);
    }

    /** A friend of the game's account (made first if need be) named nick, logged in on a link of its own. */
    protected OtherPlayer friend(String phone, String nick) throws Exception {
        if (gameUid() < 0) {
            server.zmAccount(PHONE, PASSWORD);
        }
        OtherPlayer friend = server.player(phone, nick);
        server.server.friends.befriend(gameUid(), friend.uid());
        return friend;
    }

    @After
    public void closeGame() {
        if (host != null) {
            host.close();
        }
    }
}
