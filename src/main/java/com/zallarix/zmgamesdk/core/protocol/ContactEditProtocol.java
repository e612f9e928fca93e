/*
 * Sends a friend id on sub-command 0 of command 0x454 and applies the server's replies to local
 * friend data. Each reply starts with a byte naming the operation. Operation 0 deletes the friend
 * when the result is 0 or 4. Operation 4 stores a new remark in the friend cache and notifies
 * listeners when the result is 0. Other operation bytes and results change nothing.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ContactEditProtocol extends MultiSubProtocol {

	/**
	 * Friend id written by writeSub. send sets it on the shared instance right before sending.
	 */
	private int value;

	public static void send(SDKCore client, int fid) {
		ContactEditProtocol p = (ContactEditProtocol) client.getDataStore().getProtocol(0x454);
		p.value = fid;
		p.sendSub(0);
	}

	public ContactEditProtocol(SDKCore client) {
		super(0x454, client);
	}

	@Override
	public boolean writeSub(int subIndex, PacketWriter writer) {
		switch (subIndex) {
		case 0x00:
			writer.writeInt(value);
			break;
		default:
			break;
		}
		// Other sub-indexes write no body but still return true.
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int cmd = reader.readByte();
		switch (cmd) {
		case 0x00: { // 删除好友
			int fid = reader.readInt();
			byte ret = reader.readByte();
			Logger.info("Protocol, 0x454-del, response, fid: " + fid + ", ret: " + ret);
			switch (ret) {
			case 0:
			// Result 4 takes the same deletion path as 0.
			case 4: {
				FriendInfo friend = client.getDataHelper().getFriend(fid);
				friend.delete();
				break;
			}
			}
		}
			break;
		case 0x04: {
			int fid = reader.readInt();
			byte ret = reader.readByte();
			Logger.info("Protocol, 0x454-mod, response, fid: " + fid + ", ret: " + ret);
			switch (ret) {
			case 0: {
				String name = reader.readUtf8String();
				// Only a friend already in the cache gets the remark; if it is absent, the reply
				// has no effect.
				FriendInfo friend = client.getDataHelper().getFriendCache().get(fid);
				if (friend != null) {
					friend.setRemark(name);
					client.getPayHelper().getFriendCache().save(friend);
					friend.notifyUpdated();
				}
				break;
			}
			}
		}
			break;
		}
	}
}
