/*
 * Sets up Bob online, Carl offline and a stranger, checks the engine's isFriend answers, then
 * watches the friend panel's names and presence labels follow a rename, a logout and a login.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import zmserver.OtherPlayer;

/** The friend panel lists the friends the server keeps, with their names and presence, as they change. */
public class FriendListTest extends GameTest {
    @Test
    public void friendsAndPresence() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        OtherPlayer carl = friend("13800000003", "Carl");
        // Carl closes his link at once, so the panel first shows him offline.
        carl.close();
        int stranger = server.zmAccount("13800000004", "other123");
        // One isFriend call should answer true (Carl) and one false (the stranger).
        zmLoginOwned("wait 1000;isFriend " + carl.uid() + ";isFriend " + stranger);
        assertTrue(host.await("isFriend returned false", 10000));
        assertTrue(host.printed("isFriend returned true") != null);

        host.play(FRIEND_PANEL + "wait 500");
        assertTrue(host.played());
        assertTrue(labelled("Bob", "In game"));
        assertTrue(labelled("Carl", "Offline"));

        assertEquals(0, bob.rename("Bobby"));
        assertTrue(labelled("Bobby", "In game"));
        bob.close();
        // Carl logs in again on a new link to come back online.
        OtherPlayer carlAgain = new OtherPlayer(System.getProperty("zm.server.host"));
        carlAgain.zmLogin("13800000003", "other123");
        assertTrue(labelled("Bobby", "Offline"));
        assertTrue(labelled("Carl", "In game"));
        carlAgain.close();
    }

    /** Whether the friend list shows a row of this name with this presence label, within 5 s. */
    private boolean labelled(String name, String label) {
        // Polls up to 50 times at 100 ms, about 5 s, until the label matches.
        for (int i = 0; i < 50 && !label.equals(label(name)); i++) {
            host.runFor(100);
        }
        // Checked once more after the last wait, so a match on the final step counts.
        return label.equals(label(name));
    }

    private static String label(String name) {
        // The label sits in the same row as the name, found through the name view's parent; null
        // when no row shows that name.
        View nameView = Host.findShown(name);
        return nameView == null ? null : ((TextView) ((View) nameView.getParent()).findViewById(com.zallarix.zmgamesdk.R.id.tv_label)).getText().toString();
    }
}
