/*
 * Appends an invite span of the form [23, lobbyId] to jsonArray, reading the lobby id from data.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteSpanPacker extends SpanPackerBase {
    public static void packInvite(JSONObject data, JSONArray jsonArray) {
        // Stays 0 when lobby_id is missing or not an int, so an invite is still appended.
        int lobbyId = 0;
        try {
            lobbyId = data.getInt("lobby_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray inviteArray = new JSONArray();
        inviteArray.put(23);
        inviteArray.put(lobbyId);

        jsonArray.put(inviteArray);


    }
}
