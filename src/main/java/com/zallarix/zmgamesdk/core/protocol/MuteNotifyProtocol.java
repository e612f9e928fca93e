/*
 * Handles server mute notices and broadcasts the resulting report state. Only subId 1 is parsed:
 * scope, product and role ids, then a mute flag that sets or clears the shared ReportSession. A
 * ReportHolder wrapping that session is then posted on the default EventBus.
 */
package com.zallarix.zmgamesdk.core.protocol;

import org.greenrobot.eventbus.EventBus;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.report.ReportHolder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.report.ReportSession;

/**
 * 禁言通知
 */
public class MuteNotifyProtocol extends ProtocolHandler {

    public MuteNotifyProtocol(SDKCore core) {
        super(1366, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {

        byte subId = reader.readByte();
        Logger.debug("0x556 subId: " + subId);

        if (subId == 0x01) {
            // Scale, product id and role id are read to keep the stream aligned and are only
            // logged.
            final byte scale = reader.readByte();
            final int productid = reader.readUnsignedShort();
            final int roleId = reader.readInt();
            final byte mute = reader.readByte();

            ReportSession reportSession = ReportSession.getInstance();
            switch (mute) {
                // Flag 0 lifts the mute; flag 1 mutes and carries an icon id and a reason. Any
                // other value leaves the session unchanged, but the event is still posted.
                case 0x00:
                    //解禁
                    reportSession.setEnabled(false);
                    break;
                case 0x01:
                    final int icon = reader.readInt();
                    final String reason = reader.readUtf8String();
                    //禁言
                    reportSession.setEnabled(true);
                    reportSession.setReportType(icon);
                    reportSession.setReason(reason);
                    break;
                default:
                    break;
            }
            Logger.debug("0x556 scale: " + scale + " productid: " + productid + " roleId: " + roleId + " mute: "
                    + mute + " bannedOb: " + reportSession.toString());
            EventBus.getDefault().post(new ReportHolder(reportSession));
        }
    }
}
