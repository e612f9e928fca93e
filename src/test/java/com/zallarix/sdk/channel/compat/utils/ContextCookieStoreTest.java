/*
 * Checks that cookies added through one ContextCookieStore are read back by a new store built on
 * the same context, that only sid comes back for another host under .game.test, that nothing comes
 * back for a host outside it, and that removeAll leaves a later store with no cookies.
 */
package com.zallarix.sdk.channel.compat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Cookies kept by ContextCookieStore outlive the store (a new process reads them back), and go
 * only to their own domain.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextCookieStoreTest {

    @Test
    public void cookiesSurviveANewStoreAndStayWithTheirDomain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpCookie session = new HttpCookie("sid", "abc123");
        session.setDomain(".game.test");
        session.setPath("/");
        session.setMaxAge(3600);
        HttpCookie gone = new HttpCookie("old", "x");
        // A max age of 0 makes HttpCookie.hasExpired() true at once, so of the two cookies added
        // only sid is expected back below.
        gone.setMaxAge(0);
        ContextCookieStore store = new ContextCookieStore(context);
        store.add(new URI("http://login.game.test/"), session);
        store.add(new URI("http://login.game.test/"), gone);

        // Built after both adds and sharing only the context with the first store, so what it
        // returns is what the first store kept through that context.
        ContextCookieStore reloaded = new ContextCookieStore(context);
        // The cookie was added under login.game.test; pay.game.test can match it only through the
        // .game.test domain set on it.
        List<HttpCookie> cookies = reloaded.get(new URI("http://pay.game.test/order"));
        assertEquals(1, cookies.size());
        assertEquals("sid", cookies.get(0).getName());
        assertEquals("abc123", cookies.get(0).getValue());
        assertEquals("/", cookies.get(0).getPath());
        // other.test lies outside .game.test, so the list must be empty.
        assertTrue(reloaded.get(new URI("http://other.test/")).isEmpty());

        // removeAll must report a change, and a store built afterwards must find no cookies, so
        // the removal reaches what is kept through the context and not just this instance.
        assertTrue(reloaded.removeAll());
        assertTrue(new ContextCookieStore(context).getCookies().isEmpty());
    }
}
