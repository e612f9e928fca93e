// Part of the game-server stand-in (see ZmServer): pay. Billing answers unpaid: a product counts as
// owned only after a test's own call ZmServer.markOwned.
package zmserver;

public class PayArea {

    PayArea(ZmServer server) {
        // 0x52A: does the logged-in player own the product type (1 activation, 2 DLC)?
        server.on(0x52A, (link, body) -> {
            int seq = body.readInt();
            int gameId = body.readInt();
            int type = body.readByte();
            boolean owned = link.account != null && link.account.owned.contains(type);
            link.send(new NodeChannel.Frame(0x52A).i32(seq).i32(gameId).u8(type).u8(owned ? 1 : 0));
        });
    }
}
