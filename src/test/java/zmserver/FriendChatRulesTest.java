package zmserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.net.PacketReader;
import org.junit.Rule;
import org.junit.Test;

/** The rules the friend and chat jobs rest on, between players on links of their own (no game launched). */
public class FriendChatRulesTest {
    @Rule
    public TestServer server = new TestServer();

    /** Messages to an absent friend come at its next login in the order sent, each with a seqNo of its own though sent within a second. */
    @Test
    public void messagesComeInOrderWithTheirOwnSeqNo() throws Exception {
        OtherPlayer bob = server.player("13800000002", "Bob");
        server.player("13800000003", "Carl").close();
        int carl = server.server.uidOf("13800000003");
        server.awaitOffline(carl);
        server.server.friends.befriend(bob.uid(), carl);
        for (int i = 1; i <= 3; i++) {
            assertEquals(0, bob.chat(carl, "[\"same\"]").readByte());
        }
        try (OtherPlayer carlAgain = new OtherPlayer(server.server.host)) {
            carlAgain.zmLogin("13800000003", "other123");
            int last = 0;
            for (int i = 1; i <= 3; i++) {
                PacketReader message = carlAgain.receive(0x410);
                assertEquals(1, message.readByte());
                assertEquals(bob.uid(), message.readInt());
                message.readInt();
                message.readInt();
                assertEquals("[\"same\"]", message.readUtf8String());
                message.readByte();
                int seqNo = message.readInt();
                assertTrue(seqNo > last);
                last = seqNo;
            }
        }
    }

    /** The ack refuses, with its reason, a message to a player who is no friend, an empty one, and one from a muted player. */
    @Test
    public void refusedMessages() throws Exception {
        OtherPlayer bob = server.player("13800000002", "Bob");
        OtherPlayer carl = server.player("13800000003", "Carl");
        int dan = server.zmAccount("13800000004", "other123");
        server.server.friends.befriend(bob.uid(), carl.uid());
        assertRefused("Player " + dan + " is not your friend.", bob.chat(dan, "[\"hi\"]"));
        assertRefused("The message is empty.", bob.chat(carl.uid(), "[]"));
        server.server.friends.mute(bob.uid(), "Spamming");
        assertRefused("Spamming", bob.chat(carl.uid(), "[\"hi\"]"));
    }

    /** A refused request is gone: answering it again fails, and the two are no friends. */
    @Test
    public void refusedRequest() throws Exception {
        OtherPlayer bob = server.player("13800000002", "Bob");
        OtherPlayer carl = server.player("13800000003", "Carl");
        bob.send(new NodeChannel.Frame(0x452).i32(7).i32(carl.uid()).str("Hi"));
        PacketReader sent = bob.receive(0x452);
        assertEquals(7, sent.readInt());
        assertEquals(0, sent.readUnsignedShort());
        assertEquals(0, refuse(carl, bob.uid()));
        assertEquals(1, refuse(carl, bob.uid()));
        assertRefused("Player " + carl.uid() + " is not your friend.", bob.chat(carl.uid(), "[\"hi\"]"));
    }

    /** Refuses (op 1) the request from uid; returns the reply's result. */
    private static int refuse(OtherPlayer player, int uid) throws Exception {
        player.send(new NodeChannel.Frame(0x453).i32(uid).i32(uid).u8(1).str(""));
        PacketReader reply;
        do {
            reply = player.receive(0x453);
        } while (reply.readByte() != 1);
        reply.readInt();
        reply.readInt();
        reply.readByte();
        return reply.readUnsignedShort();
    }

    private static void assertRefused(String reason, PacketReader ack) {
        assertEquals(1, ack.readByte());
        assertEquals(reason, ack.readUtf8String());
    }
}
