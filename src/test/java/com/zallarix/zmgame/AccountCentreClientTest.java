/*
 * Drives AcctCenterNetUtil against three endpoints in turn: a port with no listener, a local
 * HttpServer that answers with an HTML page, and the test server on 18080. It checks the result
 * code and message of the event each call posts to EventBus. The test registers itself as
 * subscriber, so both handlers push ErrorEvent and DetailEvent into one queue that assertHeard
 * drains in call order. Each call is expected to post one event, and the checks rely on that
 * order.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** The account centre client's answers: what each kind of reply, or none, becomes. */
public class AccountCentreClientTest extends GameTest {
    /**
     * Host for every address built here; the zm.server.host system property overrides the loopback
     * default.
     */
    static final String HOST = System.getProperty("zm.server.host", "127.0.0.1");

    /**
     * A call that posts no event, or two, shifts every later assertHeard by one.
     */
    private final BlockingQueue<SubSimpleEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void heard(ErrorEvent event) {
        events.add(event);
    }

    @Subscribe
    public void heard(DetailEvent event) {
        events.add(event);
    }

    @Test
    public void answersBecomeCodesAndTexts() throws Exception {
        host = Host.launch("");
        // Registered before the first call, since EventBus does not deliver a plain event posted
        // earlier to a subscriber that registers later.
        EventBus.getDefault().register(this);

        // No host answers.
        pointAt("http://" + HOST + ":18089/acct");
        AcctCenterNetUtil.checkAcctExist(PHONE);
        assertHeard(1000002, "The network is not available.");

        // A page that is no account centre's answer (a network's sign-in page, say).
        HttpServer page = HttpServer.create(new InetSocketAddress(HOST, 18088), 0);
        // Every path answers 200 with an HTML body, so the 1000003 result comes from the body, not
        // the status.
        page.createContext("/", exchange -> {
            byte[] html = "<html><body>Sign in to this network</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        pointAt("http://" + HOST + ":18088/acct");
        AcctCenterNetUtil.checkAcctExist(PHONE);
        assertHeard(1000003, "The server answer could not be read.");
        // stop(0) closes the server without waiting for open exchanges.
        page.stop(0);

        // A refusal without a text gets the client's text for its code; one with a text keeps it.
        pointAt("http://" + HOST + ":18080/acct");
        // The three requests hit one server in order: 12345 gets 10205, the first valid phone gets
        // 0 with an empty message, and the repeat right after it gets 10232, so the last check
        // depends on the second request having succeeded.
        AcctCenterNetUtil.requestSmsCode("12345", true);
        assertHeard(10205, "Please enter a valid phone number.");
        AcctCenterNetUtil.requestSmsCode(PHONE, true);
        assertHeard(0, "");
        AcctCenterNetUtil.requestSmsCode(PHONE, true);
        assertHeard(10232, "Wait a minute before asking for another code.");
    }

    private void assertHeard(int code, String text) throws InterruptedException {
        // Waits up to 30 seconds; with no event, poll returns null and the next line fails the
        // test.
        SubSimpleEvent event = events.poll(30, TimeUnit.SECONDS);
        assertEquals(code, event.getResultCode());
        assertEquals(text, event.getMessage());
    }

    private static void pointAt(String centre) {
        // Every host list the client may try (release, fallback and IP) is replaced by the one
        // address, so a retry or fallback cannot reach another server; the fields are static, so
        // the setting stays for later calls in the same process.
        AcctCenterNetUtil.releaseHosts = new String[] {centre, centre, centre};
        AcctCenterNetUtil.fallbackHosts = new String[] {centre, centre};
        AcctCenterNetUtil.ipHosts = Collections.singletonList(centre);
    }
}
