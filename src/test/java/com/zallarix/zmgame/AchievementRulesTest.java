package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.achievement.AchievementManager;
import com.zallarix.zmgamesdk.achievement.GetAchievementProtocol;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the client takes the achievement list (0xA31), without launching the game. */
@RunWith(RobolectricTestRunner.class)
public class AchievementRulesTest {
    /** An element missing one of its five keys ends the list there; those before it are kept. */
    @Test
    public void elementMissingAKeyEndsTheList() {
        new GetAchievementProtocol(null).parseAchievements("[{\"achieve_name\":\"a\",\"display_name\":\"A\",\"desc\":\"\",\"icon\":\"\",\"achieved\":1},"
                + "{\"achieve_name\":\"b\",\"display_name\":\"B\",\"desc\":\"\",\"achieved\":0},"
                + "{\"achieve_name\":\"c\",\"display_name\":\"C\",\"desc\":\"\",\"icon\":\"\",\"achieved\":0}]");
        assertEquals(1, AchievementManager.achievementMap.size());
        assertTrue(AchievementManager.achievementMap.get("a").unlocked);
    }
}
