// Part of the game-server stand-in (see ZmServer): pay. Billing answers unpaid: a product counts as
// owned only after a test's own call ZmServer.markOwned. Also the web login token (0x852) that the
// pay, achievement and raffle pages ask for through the game, and the store channel's orders (0x18).
package zmserver;

import static zmserver.HttpChannel.obj;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PayArea {
    /** The products the pay page offers (the game's ProductRegistry ids): name and price in yuan. */
    private static final Map<String, Object[]> PRODUCTS = Map.of(
            "m2csm.android.activation", new Object[] {"The game", 42},
            "m2csm.android.compilation.err.activation.cny.42", new Object[] {"The game", 42},
            "m2csm.android.dlc.err.activation.cny.12", new Object[] {"The DLC", 12});
    private boolean answerChecks = true;
    /** The store channel's orders by order id: the player's uid and the product. */
    final Map<String, Object[]> orders = new HashMap<>();

    PayArea(ZmServer server) {
        // The shop's pay page. Its script talks to the game through the web bridge (product, login
        // token, buy, close); the shop's own order and payment pages are not served here.
        server.http.route("/m2csm_buy_embed/index.html", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Shop</h1><p>Buy the game or its DLC.</p></body></html>"));
        // 0x52A: does the logged-in player own the product type (1 activation, 2 DLC)?
        server.on(0x52A, (link, body) -> {
            int seq = body.readInt();
            int gameId = body.readInt();
            int type = body.readByte();
            boolean owned = link.account != null && link.account.owned.contains(type);
            if (answerChecks) {
                link.send(new NodeChannel.Frame(0x52A).i32(seq).i32(gameId).u8(type).u8(owned ? 1 : 0));
            }
        });
        // 0x852 (sent only once logged in): a login token for the game's web pages, standing for the
        // link's player. The two ints after it are not read by the client.
        server.on(0x852, (link, body) -> {
            body.readUtf8String();
            int seq = body.readInt();
            String token = Accounts.hex(16);
            server.accounts.webTokens.put(token, link.account.uid);
            link.send(new NodeChannel.Frame(0x852).i32(seq).str(token).i32(link.account.uid).i32(0));
        });
        // 0x18: an order for the product the pay page names ({"id":...}), paid through the store
        // channel's SDK (the platform named), whose payment makes nothing owned here.
        server.on(0x18, (link, body) -> {
            int seq = body.readInt();
            String platform = body.readUtf8String();
            body.readUtf8String();
            String id;
            try {
                id = new JSONObject(body.readUtf8String()).optString("id");
            } catch (JSONException e) {
                id = "";
            }
            Object[] product = PRODUCTS.get(id);
            if (product == null) {
                link.send(new NodeChannel.Frame(0x18).i32(seq).u16(1).str("No such product: " + id));
                return;
            }
            String order = Accounts.hex(16);
            orders.put(order, new Object[] {link.account.uid, id});
            ZmServer.say("order " + order + " of " + link.account.uid + " for " + id + " through " + platform);
            link.send(new NodeChannel.Frame(0x18).i32(seq).u16(0).str("").str(obj("money", (int) product[1] * 10,
                    "item_id", id, "order", order, "name", product[0], "desc", product[0] + " for ZM Game").toString()));
        });
    }

    /** A test's own call: while false, ownership checks (0x52A) go unanswered, as from a server too slow for the client. */
    public void answerChecks(boolean answer) {
        answerChecks = answer;
    }
}
