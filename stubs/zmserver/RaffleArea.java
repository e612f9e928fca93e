// Part of the game-server stand-in (see ZmServer): the raffle. Its page (/raffle?type=) draws for
// the player that a web login token stands for (/raffle/draw?token=, the page's own call) and
// hands the game the draw's token; the game sends it on (/raffle_token) for the prize, which a
// draw gives once. A player's draws give the prizes in turn.
package zmserver;

import static zmserver.HttpChannel.obj;

import java.util.HashMap;
import java.util.Map;

public class RaffleArea {
    /** The prizes: name and count. */
    private static final Object[][] PRIZES = {{"Gold", 100}, {"Gem", 5}};

    /** Each uid's number of draws. */
    private final Map<Integer, Integer> drawn = new HashMap<>();
    /** Draws not yet sent on by the game: token to prize. */
    private final Map<String, Object[]> draws = new HashMap<>();

    RaffleArea(ZmServer server) {
        HttpChannel http = server.http;
        http.route("/raffle", request -> HttpChannel.html(request.exchange,
                "<html><body><h1>Raffle</h1><p>Draw a prize.</p></body></html>"));
        http.route("/raffle/draw", request -> {
            Integer uid = server.accounts.webTokens.get(request.get("token"));
            if (uid == null) {
                HttpChannel.json(request.exchange, obj("code", 0, "msg", "Log in first."));
                return;
            }
            int count = drawn.merge(uid, 1, Integer::sum);
            String token = Accounts.hex(16);
            draws.put(token, PRIZES[(count - 1) % PRIZES.length]);
            HttpChannel.json(request.exchange, obj("code", 1, "data", obj("token", token)));
        });
        http.route("/raffle_token", request -> {
            Object[] prize = draws.remove(request.get("token"));
            HttpChannel.json(request.exchange, prize == null ? obj("code", 0, "msg", "No such draw, or its prize was given.")
                    : obj("code", 1, "data", obj("name", prize[0], "count", prize[1])));
        });
    }
}
