package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import zmserver.OtherPlayer;

/** F1: the friend panel lists the friends the server keeps, with their presence, as it changes. */
public class FriendListTest extends GameTest {
    @Test
    public void friendsAndPresence() throws Exception {
        int me = server.zmAccount(PHONE, PASSWORD);
        OtherPlayer bob = server.player("13800000002", "Bob");
        OtherPlayer carl = server.player("13800000003", "Carl");
        carl.close();
        int stranger = server.zmAccount("13800000004", "other123");
        server.server.friends.befriend(me, bob.uid());
        server.server.friends.befriend(me, carl.uid());
        zmLoginOwned(me, "wait 1000;isFriend " + carl.uid() + ";isFriend " + stranger);
        assertTrue(host.await("isFriend returned false", 10000));
        assertTrue(host.printed("isFriend returned true") != null);

        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_friend;wait 500");
        assertTrue(host.played());
        assertTrue(labelled("Bob", "In game"));
        assertTrue(labelled("Carl", "Offline"));

        bob.close();
        OtherPlayer carlAgain = new OtherPlayer(System.getProperty("zm.server.host"));
        carlAgain.zmLogin("13800000003", "other123");
        assertTrue(labelled("Bob", "Offline"));
        assertTrue(labelled("Carl", "In game"));
        carlAgain.close();
    }

    /** Whether the friend list's row of this name shows this presence label, within 5 s. */
    private boolean labelled(String name, String label) {
        for (int i = 0; i < 50 && !label.equals(label(name)); i++) {
            host.runFor(100);
        }
        return label.equals(label(name));
    }

    private static String label(String name) {
        View nameView = Host.findShown(name);
        assertNotNull(name + " not listed", nameView);
        return ((TextView) ((View) nameView.getParent()).findViewById(com.zallarix.zmgamesdk.R.id.tv_label)).getText().toString();
    }
}
