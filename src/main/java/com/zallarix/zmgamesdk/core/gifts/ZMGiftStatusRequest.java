/*
 * Protocol handler that asks the server whether the configured project is activated and forwards
 * the answer to a GetAchievementCallback. The request carries gameId and the project id. The
 * response is read field by field and mapped to onResult or onError, with the request id as the
 * tips text.
 */
package com.zallarix.zmgamesdk.core.gifts;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

public class ZMGiftStatusRequest extends ProtocolHandler {
    private GetAchievementCallback callback;
    private int gameId;

    public ZMGiftStatusRequest(SDKCore core) {
        super(23, core);

    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(gameId);
        writer.writeShort(SDKConfig.projectId);
        ToggleLogger.info(JsonBuilder.build("gameId", SDKConfig.projectId).toString());
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // The fields must be read in this order: int request id, unsigned short project id, result
        // byte, activation byte.
        int requestId = reader.readInt();
        int projectId = reader.readUnsignedShort();
        byte result = reader.readByte();
        byte is_actived = reader.readByte();
        ToggleLogger.info((Object) ("result = " + result + " is_actived = " + is_actived));
        if (this.callback == null) {
            return;
        }
        // A reply for another project, or a nonzero result, reports code 0, which
        // GiftStatusController maps to RESULT_FAIL. Result 0 with an activation byte other than 1
        // reports NO_PERMISSION.
        if (projectId != SDKConfig.projectId) {
            Logger.debug("CCProtocol, [NsGetGiftStatus]0x17, response, result: error game");
            this.callback.onError(requestId, 0, String.valueOf(requestId));
        } else {
            if (result == 0) {
                if(is_actived == 1) {
                    this.callback.onResult(requestId, String.valueOf(requestId));
                } else {
                    this.callback.onError(requestId, IGetGiftStatus.NO_PERMISSION, String.valueOf(requestId));
                }
            } else {
                this.callback.onError(requestId, 0, String.valueOf(requestId));
            }
        }
    }
}
