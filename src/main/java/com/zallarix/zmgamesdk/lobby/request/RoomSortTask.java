/*
 * Sorts lobby rooms by name, creator name, member count or a caller-supplied comparator, and
 * answers with the reordered ids. The ids are resolved to GameRoom objects through RoomCache when
 * the task is built. Creator sorts need every creator's name in the local data cache. Missing
 * names are requested over TCP, and a single shared worker thread waits for them before sorting,
 * so such waits run one at a time. loadCreatorNames fills uidNames, and the creator comparator
 * reads it.
 */
package com.zallarix.zmgamesdk.lobby.request;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyComparator;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.lobby.object.LobbySort;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RoomSortTask extends LobbyTask implements Runnable {
	private static Executor executor = Executors.newFixedThreadPool(1);

	private List<GameRoom> rooms = null;
	private Hashtable<Integer, String> uidNames = null;
	private LobbySort sort = null;

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	/**
	 * A null or empty list gives an empty room list; a repeated id adds one entry each time.
	 */
	public RoomSortTask(List<LobbyData> lobbies, LobbySort sort) {
		this.rooms = new ArrayList<GameRoom>();

		if (!CollectionUtils.isEmpty(lobbies)) {
			for (LobbyData data : lobbies) {
				GameRoom entity = RoomCache.getOrCreateRoom(data.getRoomId());
				this.rooms.add(entity);
			}
		}

		this.sort = sort;
	}

	/**
	 * The map is created once and refilled on each call, so a name that reached the cache since
	 * the last call replaces an empty value. Rooms with the same creator share one entry.
	 */
	private void loadCreatorNames() {
		DataHelper dataHelper = SDKCore.getInstance().getDataHelper();

		if (uidNames == null) {
			uidNames = new Hashtable<Integer, String>();
		}

		for (GameRoom room : rooms) {
			int createUid = room.getCreateUid();
			FriendInfo friend = dataHelper.getFriend(createUid);
			uidNames.put(createUid, friend.getName());
		}
	}

	/**
	 * An empty or not-yet-created map counts as loaded, so sorting zero rooms never waits.
	 */
	private boolean allNamesLoaded() {
		boolean allLoaded = true;

		if (!CollectionUtils.isEmpty(uidNames)) {
			for (Map.Entry<Integer, String> item : uidNames.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					allLoaded = false;
					break;
				}
			}
		}

		return allLoaded;
	}

	/**
	 * Nothing is requested while TCP is down, but the wait in run still takes place.
	 */
	private void requestMissingNames() {
		if (!CollectionUtils.isEmpty(uidNames)
				&& SDKCore.getInstance().getStateMachine().getState() == 3) {
			for (Map.Entry<Integer, String> item : uidNames.entrySet()) {
				if (TextUtils.isEmpty(item.getValue())) {
					FriendDetailProtocol.requestDetail(item.getKey());
				}
			}
		}
	}

	public LobbyListResponse buildResponse() {
		return new LobbyListResponse();
	}

	@Override
	public void doRun() {
		// sort types 3 and 4 compare the creators' names
		boolean needCreator = (sort != null)
				&& ((sort.getSortType() == LobbySort.SORT_BY_CREATOR_ASC)
						|| (sort.getSortType() == LobbySort.SORT_BY_CREATOR_DESC));
		// Names are loaded only for creator sorts; other sort types and a null sort answer at
		// once.
		if (needCreator) {
			loadCreatorNames();
		}

		if (!needCreator || allNamesLoaded()) {
			sendRoomList();
		} else {
			requestMissingNames();
			executor.execute(this);
		}
	}

	@Override
	public void run() {
		// Each check reloads names from the cache before testing them. The list is sent once
		// waitFor returns, whether or not every name arrived.
		TimeUtils.waitFor(5 * 1000, 200, new TimeUtils.Condition() {
			@Override
			public boolean check() {
				loadCreatorNames();
				return allNamesLoaded();
			}
		});

		sendRoomList();
	}

	/**
	 * Sorting happens in place on rooms just before the ids are copied out, so the response
	 * follows the sorted order.
	 */
	private void sendRoomList() {
		LobbyListResponse r = buildResponse();

		sortRooms();

		List<LobbyData> data = new ArrayList<LobbyData>();
		for (GameRoom room : rooms) {
			data.add(new LobbyData(room.getRoomId()));
		}
		r.setRoomList(data);

		succeed(r);
	}

	private void sortRooms() {
		if ((!CollectionUtils.isEmpty(rooms)) && (sort != null)) {
	        Comparator comparator = null;
	        // A sort type with no matching case leaves comparator null, and the rooms keep their
	        // input order.
	        switch (sort.getSortType()) {
	        case LobbySort.SORT_BY_NAME_ASC :
	        	comparator = new RoomNameComparator(true);
	        	break;
	        case LobbySort.SORT_BY_NAME_DESC :
	        	comparator = new RoomNameComparator(false);
	        	break;
	        case LobbySort.SORT_BY_CREATOR_ASC :
	        	comparator = new CreateUidComparator(true);
	        	break;
	        case LobbySort.SORT_BY_CREATOR_DESC :
	        	comparator = new CreateUidComparator(false);
	        	break;
	        case LobbySort.SORT_BY_MEMBER_ASC :
	        	comparator = new MemberNumComparator(true);
	        	break;
	        case LobbySort.SORT_BY_MEMBER_DESC :
	        	comparator = new MemberNumComparator(false);
	        	break;
	        case LobbySort.SORT_BY_DEFINE :
	        	comparator = new CustomComparator(sort.getComparator());
	        	break;
	        }

	        if (comparator != null) {
	        	Collections.sort(rooms, comparator);
	        }
		}
	}

	/**
	 * Descending order swaps the operands instead of negating the result. For names "a" and "b",
	 * ascending compares "a" to "b" and puts "a" first; descending compares "b" to "a" and puts
	 * "b" first.
	 */
	private class RoomNameComparator implements Comparator {
		boolean ascending = true;

		RoomNameComparator(boolean ascending) {
			this.ascending = ascending;
		}

		public int compareRooms(GameRoom room1, GameRoom room2) {
			String str1 = ascending ? room1.getRoomName() : room2.getRoomName();
			String str2 = ascending ? room2.getRoomName() : room1.getRoomName();
			return str1.compareTo(str2);
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			GameRoom room1 = (GameRoom) obj1;
			GameRoom room2 = (GameRoom) obj2;
			return compareRooms(room1, room2);
		}
	}

	/**
	 * Compares creators by the names in uidNames, which doRun and run fill before any creator
	 * sort. An empty name sorts before any non-empty one.
	 */
	private class CreateUidComparator implements Comparator {
		boolean ascending = true;

		CreateUidComparator(boolean ascending) {
			this.ascending = ascending;
		}

		public int compareRooms(GameRoom room1, GameRoom room2) {
			int uid1 = ascending ? room1.getCreateUid() : room2.getCreateUid();
			int uid2 = ascending ? room2.getCreateUid() : room1.getCreateUid();
			return uidNames.get(uid1).compareTo(uidNames.get(uid2));
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			GameRoom room1 = (GameRoom) obj1;
			GameRoom room2 = (GameRoom) obj2;
			return compareRooms(room1, room2);
		}
	}

	private class MemberNumComparator implements Comparator {
		boolean ascending = true;

		MemberNumComparator(boolean ascending) {
			this.ascending = ascending;
		}

		/**
		 * Member counts 3 and 5 give 3 - 5 = -2 in ascending order, so the room with 3 comes
		 * first; descending gives 5 - 3 = 2.
		 */
		public int compareRooms(GameRoom room1, GameRoom room2) {
			int num1 = ascending ? room1.getMemberNum() : room2.getMemberNum();
			int num2 = ascending ? room2.getMemberNum() : room1.getMemberNum();
			return (num1 - num2);
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			GameRoom room1 = (GameRoom) obj1;
			GameRoom room2 = (GameRoom) obj2;
			return compareRooms(room1, room2);
		}
	}

	/**
	 * Passes the caller's comparator new LobbyData wrappers that hold only room ids. With no
	 * delegate every pair compares equal, and Collections.sort, being stable, keeps the input
	 * order.
	 */
	private class CustomComparator implements Comparator {
		ILobbyComparator delegate = null;

		@Override
		public int compare(Object obj1, Object obj2) {
			GameRoom room1 = (GameRoom) obj1;
			GameRoom room2 = (GameRoom) obj2;
			return compareRooms(room1, room2);
		}

		CustomComparator(ILobbyComparator delegate) {
			this.delegate = delegate;
		}

		public int compareRooms(GameRoom room1, GameRoom room2) {
			return (delegate == null) ? 0 : delegate.compare(new LobbyData(room1.getRoomId()), new LobbyData(room2.getRoomId()));
		}
	}
}
