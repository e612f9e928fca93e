package com.zallarix.zmgame;

import java.io.IOException;
import org.junit.Before;

/** SettingsTest's automatic sync, kept over logins, through system A's own settings panel. */
public class ArchiveASettingsTest extends SettingsTest {
    @Before
    public void throughSystemA() throws IOException {
        systemA();
    }
}
