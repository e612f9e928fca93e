package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.DeadObjectException;
import com.zallarix.audio.manager.AudioConfig;
import com.zallarix.audio.manager.AudioConnectInfo;
import com.zallarix.audio.manager.IEngineCallback;
import com.zallarix.audio.manager.IVoiceService;
import com.zallarix.audio.manager.MyService;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import zmserver.OtherPlayer;

public class VoiceCallTest extends GameTest {
    /** In the other player's room, the game's player taps the voice window's mic: the call starts, both players in the room's voice group. */
    @Test
    public void startsTheCallFromTheVoiceWindow() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            int room = ann.createRoom("talk", 3, 4, "", "x");
            zmLoginOwned("startJoinGame " + room);
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            assertEquals(0, ann.enterVoiceGroup(room));
            assertTrue(host.play("tap rl_mic").played());
            assertTrue(host.await("[voice engine] in the call on channel", 15000));
            assertEquals(Set.of(ann.uid(), gameUid()), server.server.voice.groupOf(room).members.keySet());
        }
    }

    /** A client of the voice service that dies during an engine event does not stop the events to the others. */
    @Test
    public void eventsGoOnAfterAClientDies() throws Exception {
        IVoiceService service = (IVoiceService) Robolectric.setupService(MyService.class).onBind(null);
        List<Integer> dead = new ArrayList<>();
        List<Integer> alive = new ArrayList<>();
        service.registerCallback(client(dead, true));
        service.registerCallback(client(alive, false));
        service.init(new AudioConfig());
        service.startCall(new AudioConnectInfo());
        int before = alive.size();
        service.startCall(new AudioConnectInfo());
        assertEquals(before + 1, alive.size());
    }

    /** A client that keeps its auth results; one that dies throws on its first. */
    private static IEngineCallback client(List<Integer> results, boolean dies) {
        Binder binder = new Binder();
        return (IEngineCallback) Proxy.newProxyInstance(IEngineCallback.class.getClassLoader(),
                new Class<?>[] {IEngineCallback.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(binder, args);
                    }
                    if (method.getName().equals("onAuthResult")) {
                        results.add((Integer) args[1]);
                        if (dies && results.size() == 1) {
                            throw new DeadObjectException();
                        }
                    }
                    return method.getName().equals("asBinder") ? binder : null;
                });
    }
}
