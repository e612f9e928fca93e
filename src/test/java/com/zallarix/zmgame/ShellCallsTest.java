package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine fetches from the server, opens a URL, and reads the system's and the network's state. */
public class ShellCallsTest extends GameTest {
    @Test
    public void httpUrlSystemAndNetwork() {
        // This is the test server's HTTP port; the host comes from zm.server.host and falls back
        // to loopback.
        String server = "http://" + System.getProperty("zm.server.host", "127.0.0.1") + ":18080";
        host = Host.launch("HttpClient.startRequest handle " + server + "/echo?name=hero null null;await setResponse;"
                + "HttpClient.startRequest handle " + server + "/echo hello text/plain;await setResponse;"
                + "HttpClient.startRequest handle " + server + "/nothing null null;await setResponse;"
                + "Process.openURL activity https://example.com/news;getSystemInfo 0;getSystemInfo 3;"
                + "getNetworkType;isConnectedToWifi;GameNetwork.staticGetHostNetworkAddress").play("network wifi");
        assertTrue(host.played());

        // The address call comes last in the script, and each HTTP request is awaited before the
        // next starts, so once it prints every earlier call has finished.
        assertTrue(host.await("GameNetwork.staticGetHostNetworkAddress returned 192.168.1.23", 10000));
        // 9 bytes matches the 9 characters of name=hero and 5 matches the posted hello; the
        // unknown path below gives 404 with an empty body.
        assertNotNull(host.printed("HttpClientNative.setResponse(200, 9 bytes)"));
        assertNotNull(host.printed("HttpClientNative.setResponse(200, 5 bytes)"));
        assertNotNull(host.printed("HttpClientNative.setResponse(404, 0 bytes)"));
        assertNotNull(host.printed("Process.openURL returned 0"));
        assertNotNull(host.printed("[player] opened outside the game: Intent { act=android.intent.action.VIEW dat=https://example.com/"));
        assertNotNull(host.printed("getSystemInfo returned en_US"));
        assertNotNull(host.printed("getSystemInfo returned US"));
        assertNotNull(host.printed("getNetworkType returned 4"));
        assertNotNull(host.printed("isConnectedToWifi returned true"));
    }
}
