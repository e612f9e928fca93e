/*
 * Passes when GameTest's zmLoginOwned helper returns without throwing.
 */
package com.zallarix.zmgame;

import org.junit.Test;

public class ZmLoginTest extends GameTest {
    @Test
    public void ownedZmLoginSucceeds() throws Exception {
        zmLoginOwned();
    }
}
