package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = StoreBuild.class)
public class ChannelPayTest extends GameTest {
    /**
     * In the store build the pay page pays through the store's SDK: the server makes the order
     * (0x18) and the YSDK stand-in answers unpaid, the page hears "0"; an unknown product gets no
     * order; once the test marks the item paid, the page hears "1".
     */
    @Test
    public void payPageOrdersAndPaysThroughTheStore() {
        host = Host.launch("autoLogin").play("tap sdk_qq_ll;tap agreeTv;page zmg_w2cGetChannelpayState");
        assertTrue(host.await("[page] answer to zmg_w2cGetChannelpayState: 1", 30000));
        host.play("page zmg_w2cChannelpay {\"type\":1,\"id\":\"m2csm.android.activation\"}");
        assertTrue(host.await("[page] heard zmg_c2wChannelpayCompleted 0", 10000));
        assertTrue(host.printed("[server] order ").endsWith(" for m2csm.android.activation through qqMobileAssistant"));

        host.play("page zmg_w2cChannelpay {\"type\":2,\"id\":\"m2csm.android.nothing\"}");
        assertTrue(host.awaitNew("[page] heard zmg_c2wChannelpayCompleted 0", 10000));
        assertEquals(1, host.count("[server] order "));

        YSDKApi.markPaidForTest("m2csm.android.dlc.err.activation.cny.12");
        host.play("page zmg_w2cChannelpay {\"type\":2,\"id\":\"m2csm.android.dlc.err.activation.cny.12\"}");
        assertTrue(host.await("[page] heard zmg_c2wChannelpayCompleted 1", 10000));
    }
}
