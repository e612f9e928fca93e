/*
 * Describes how to sort rooms, either by one of the built-in type codes or by a custom comparator.
 */
package com.zallarix.zmgamesdk.lobby.object;

import com.zallarix.zmgamesdk.lobby.callback.ILobbyComparator;

/**
 * 房间排序规则
 */
public class LobbySort {
    public static final int SORT_BY_NAME_ASC      = 1; // 按房间名升序
    public static final int SORT_BY_NAME_DESC     = 2; // 按房间名降序
    public static final int SORT_BY_CREATOR_ASC   = 3; // 按房主ID升序
    public static final int SORT_BY_CREATOR_DESC  = 4; // 按房主ID降序
    public static final int SORT_BY_MEMBER_ASC    = 5; // 按房间人数（低到高）
    public static final int SORT_BY_MEMBER_DESC   = 6; // 按房间人数（高到低）
    public static final int SORT_BY_DEFINE        = 7; // 自定义排序
    /**
     * Stays SORT_BY_DEFINE when the object is built from a comparator, and the type constructor
     * leaves the comparator null. Example: new LobbySort(SORT_BY_MEMBER_DESC) gives type 6 and no
     * comparator.
     */
    private int sortType = SORT_BY_DEFINE; // 排序规则
    private ILobbyComparator comparator = null; // 排序算法

    public LobbySort(int type) { this.sortType = type; }
    public LobbySort(ILobbyComparator com) { this.comparator = com; }

    public int getSortType() { return sortType; }
    public ILobbyComparator getComparator() { return comparator; }
}
