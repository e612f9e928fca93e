package com.zallarix.zmgamesdk.core.friend.transfer;

/**
 * Gate consulted by ChatTaskThread before it runs tasks.
 */
public interface TaskCondition {
	/** 是否允许运行 */
	public boolean isAllowed();
}
