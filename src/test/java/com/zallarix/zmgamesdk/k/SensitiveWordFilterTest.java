package com.zallarix.zmgamesdk.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallarix.zmgamesdk.ZMGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The word filter's rules, without launching the game: which lists each check and filter uses,
 * the number runs, and the server's lists kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SensitiveWordFilterTest {

    @Before
    public void freshFilter() {
        // The SDK's activity, as initSDK sets it; a fresh start of the filter.
        ReflectionHelpers.setField(ZMGameSDK.defaultSDK(), "activity", Robolectric.buildActivity(Activity.class).setup().get());
        SensitiveWordFilter.instance = null;
    }

    private static SensitiveWordFilter loaded() throws InterruptedException {
        SensitiveWordDispatcher.initSensitiveWords();
        for (int i = 0; i < 100 && !SensitiveWordFilter.getInstance().isLoaded(); i++) {
            Thread.sleep(20);
        }
        return SensitiveWordFilter.getInstance();
    }

    /** The game's check (HyZb) and the chat's (Hy) each take their own bundled list and both take the server's. */
    @Test
    public void eachCheckTakesItsBundledListAndTheServers() throws Exception {
        SensitiveWordFilter filter = loaded();
        filter.addWords(312, "[\"dragonfire\"]");
        filter.saveToPrefs(312, 100);

        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("卖私服的"));
        assertFalse(SensitiveWordDispatcher.checkSensitiveHy("卖私服的"));
        assertTrue(SensitiveWordDispatcher.checkSensitiveHy("用外挂"));
        assertFalse(SensitiveWordDispatcher.checkSensitiveHyZb("用外挂"));
        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("a DragonFire b"));
        assertTrue(SensitiveWordDispatcher.checkSensitiveHy("a dragonfire b"));
        assertFalse(SensitiveWordDispatcher.checkSensitiveHyZb("hello"));
        assertEquals("a ********** b 用**", SensitiveWordDispatcher.filterByHy("a dragonfire b 用外挂"));
        // Text with a traditional character is filtered by the same list once converted.
        assertEquals("**們", SensitiveWordDispatcher.filterByHyZb("私服們"));
    }

    /** The longest word matches, and the mask ends where a listed word ends. */
    @Test
    public void aMaskEndsWithTheWord() throws Exception {
        SensitiveWordFilter filter = loaded();
        filter.addWords(312, "[\"dragon\",\"dragonfire\"]");
        filter.saveToPrefs(312, 100);

        assertEquals("******fly", SensitiveWordDispatcher.filterByHy("dragonfly"));
        assertEquals("**********", SensitiveWordDispatcher.filterByHy("dragonfire"));
    }

    /** A run of digits and spaces counts when it spells one of the listed numbers, and only the whole run. */
    @Test
    public void numberRunsCountWhole() throws Exception {
        loaded();
        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("on 8 9 6 4 we"));
        assertFalse(SensitiveWordDispatcher.checkSensitiveHyZb("on 89640 we"));
        assertEquals("on * * * * we", SensitiveWordDispatcher.filterByHyZb("on 8 9 6 4 we"));
    }

    /**
     * The server's lists are kept with their update times and come back at the next start; a
     * fetch appends to a list. A kept list that is not one (absent, or not JSON) adds nothing.
     */
    @Test
    public void serverListsAreKeptForTheNextStart() throws Exception {
        SensitiveWordFilter filter = loaded();
        filter.addWords(0, "[\"cheatcode\"]");
        filter.saveToPrefs(0, 200);
        filter.addWords(0, "[\"goldseller\"]");
        filter.saveToPrefs(0, 300);

        SensitiveWordFilter.instance = null;
        filter = loaded();
        assertEquals(300, SensitiveWordFilter.commonUpdateTime);
        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("cheatcode"));
        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("goldseller"));
        filter.addWords(307, "not a list");
        filter.saveToPrefs(307, 400);
        assertFalse(SensitiveWordDispatcher.checkSensitiveHyZb("not a list"));
        assertTrue(SensitiveWordDispatcher.checkSensitiveHyZb("cheatcode"));
    }
}
