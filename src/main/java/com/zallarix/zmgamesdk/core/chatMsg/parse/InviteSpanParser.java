/*
 * Turns an invite segment into an ActionElement carrying the lobby id and invite text, laid over a
 * localized invite label.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.ActionElement;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSpanParser extends SpanParserBase {

    public static void parseInvite(SpanSegment segment, ParsedMessage parseResult,
                                   int offset, ChatMessage chatMessage) {
        JSONObject data = (JSONObject) segment.getData();
        int lobbyId=0;
        String inviteText = null;
        try {
            // action_data is a string that holds another JSON object, so it is parsed a second
            // time to reach lobby_id.
            String action = data.getString("action_data");
            JSONObject infoObject = new JSONObject(action);
            lobbyId = infoObject.getInt("lobby_id");
            // This is read after lobby_id, so a failure there leaves inviteText null.
            inviteText = data.getString("invite_text"); //解析邀请语
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The visible text is always the localized label; the invite text goes only into the
        // element.
        String msg = ZMGameSDK.defaultSDK().getActivity().getString(R.string.zm_sdk_someone_invite_you);

        ActionElement invite = new ActionElement();
        invite.setLobbyId(lobbyId);
        invite.setInviteText(inviteText);
        // Example: at offset 0 with a label of length 10 the range is 0..10.
        invite.setRange(offset, offset + msg.length());

        appendText(msg, parseResult);
        appendSpan(invite, parseResult);

    }
}
