package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class SensitiveWordTest extends GameTest {
    /**
     * Before login only the bundled word lists are there; after it the server's lists (the common
     * one and the game's) have come, and their words are found while other text passes.
     */
    @Test
    public void serverListsFilterWords() throws Exception {
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        host = Host.launch("wait 1000;isInitSensitiveWordFinish;checkSensitiveWordByAllLib dragonfire;zmLogin;await onZMLoginSuccess;"
                + "wait 1500;checkSensitiveWordByAllLib dragonfire;checkSensitiveWordByAllLib nocheatcodes;checkSensitiveWordByAllLib hello");
        host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv");
        assertTrue(host.await("action: checkSensitiveWordByAllLib hello", 40000));
        host.runFor(500);
        assertEquals("[keengame] isInitSensitiveWordFinish returned true", host.printed("isInitSensitiveWordFinish returned"));
        assertEquals(List.of("false", "true", "true", "false"), host.printedLines("checkSensitiveWordByAllLib returned").stream()
                .map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList());
    }
}
