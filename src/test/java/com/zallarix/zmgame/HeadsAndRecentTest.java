package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import zmserver.OtherPlayer;

/**
 * A friend's head and the icon of the game the friend plays come from the server's images;
 * the recent players' page lists the two players met lately, by the names the server gives.
 */
public class HeadsAndRecentTest extends GameTest {
    @Test
    public void headsIconsAndRecentPlayers() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        server.player("13800000003", "Carl").close();
        server.player("13800000004", "Dan").close();
        server.server.friends.playedTogether(gameUid(), server.server.uidOf("13800000003"));
        server.server.friends.playedTogether(gameUid(), server.server.uidOf("13800000004"));
        zmLoginOwned();
        host.play(FRIEND_PANEL);
        assertTrue(host.played());
        assertTrue(shows("hl_head", BitmapDrawable.class));
        assertTrue(shows("iv_playing_game", Drawable.class));

        host.play("tap rl_recent_content;wait 1000");
        assertTrue(host.played());
        assertNotNull(Host.findShown("Carl"));
        assertNotNull(Host.findShown("Dan"));
    }

    /** Whether the image of the view with this R.id name shows a drawable of this class (an image loaded), within 10 s. */
    private boolean shows(String id, Class<?> image) {
        for (int i = 0; i < 100; i++) {
            View view = Host.findShown(id);
            ImageView imageView = view instanceof ImageView || view == null ? (ImageView) view : Host.find(view, ImageView.class);
            if (imageView != null && image.isInstance(imageView.getDrawable())) {
                return true;
            }
            host.runFor(100);
        }
        return false;
    }
}
