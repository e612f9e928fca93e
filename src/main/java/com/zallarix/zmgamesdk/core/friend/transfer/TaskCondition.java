package com.zallarix.zmgamesdk.core.friend.transfer;

/**
 * Runs the queued tasks for ChatTaskThread, one per call.
 */
public interface TaskCondition {
	/** 运行下一个任务，有任务时返回true */
	public boolean runNextTask();
}
