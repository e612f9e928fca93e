/*
 * Searches for users by keyword over command 0x451 and gathers results that arrive across several
 * replies. search stores the keyword and seq on the registered instance, clears the accumulated
 * list and sends. Each non-empty reply appends FriendInfo entries, and an empty array ends the
 * search: a FriendListEvent carrying a copy of the list is posted on the default EventBus and the
 * list is cleared.
 */
package com.zallarix.zmgamesdk.core.protocol.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.friend.response.FriendListEvent;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 按条件搜索好友
 * 命令字 0x451
 * 
 * 应答事件类: {@link FriendListEvent}
 *
 */
public class FindFriendProtocol extends ProtocolHandler {
	
	private int seq = 0;
	private String keyword = null;
	private List<FriendInfo> friendList = new ArrayList<FriendInfo>();
	
	public FindFriendProtocol(SDKCore app) {
		super(0x0451, app);
	}
	
	/**
	 * 发送搜索好友的请求
	 * @param keyword 搜索关键字
	 */
	public static void search(int seq, String keyword) {
		FindFriendProtocol ptl = (FindFriendProtocol)SDKCore.getInstance().getDataStore().getProtocol(0x451);
		
		ptl.seq = seq;
		ptl.keyword = keyword;
		
		ptl.friendList.clear();
		ptl.send();
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeUtf8String(keyword);
		writer.writeShort(0);
		writer.writeByte((byte) 10);
		writer.writeInt(seq);
		
		ToggleLogger.info(JsonBuilder.build(
				"cmd", "NsFindFriend", 
				"opt", "send", 
				"str", keyword, 
				"seq", seq).toString());
		
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		String str = reader.readUtf8String();
		int totalNum = reader.readUnsignedShort();
		int seq = reader.readInt();
		try {
			JSONArray array = new JSONArray(str);
			ToggleLogger.info(JsonBuilder.build(
					"cmd", "NsFindFriend", 
					"opt", "response", 
					"str", array, 
					"total", totalNum, 
					"seq", seq).toString());
			
			ToggleLogger.info(str);
			ToggleLogger.info("len: "+ array.length());
			// 空数组表示结果已全部收到
			if(array.length() == 0)
			{
				ToggleLogger.info("NsFindFriend, totalNum: "+ totalNum +", seq: "+ seq);
				// The event receives a copy, so clearing friendList right after does not empty the
				// posted list. The seq in the event comes from the reply, not from the request.
				FriendListEvent event = FriendListEvent.create(seq, new ArrayList<FriendInfo>(friendList));
				EventBus.getDefault().post(event);
				
				friendList.clear();
			}
			else
			{
				for (int i=0; i<array.length(); i++)
				{
					JSONArray info = array.getJSONArray(i);
	
					// Each entry is a JSON array read by position: 0 is the user id, 2 the
					// nickname, 7 the option value and 8 the remark; other positions are ignored.
					int userId = info.getInt(0);
					String nickname = info.getString(2);
					int optionByte = info.getInt(7);
					String markName = info.getString(8);
					
					// The FriendInfo returned by getFriend is modified in place with the reply's
					// values before it is added.
					FriendInfo f = SDKCore.getInstance().getDataHelper().getFriend(userId);
					f.setNickname(nickname);
					f.setOption(optionByte);
					f.setRemark(markName);
					
					friendList.add(f);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
