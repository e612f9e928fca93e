/*
 * Worker thread that, on each pass of ManagedThread's loop, asks its TaskCondition to run one
 * queued task and hands that call's boolean back to the loop. The id and tag appear only in the
 * start and end log lines.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.ManagedThread;

/**
 * Task thread that has a TaskCondition run the next task on every loop.
 */
public class ChatTaskThread extends ManagedThread {
	private TaskCondition condition = null;
	private int taskId = 0;
	private String tag = "";
	private boolean highPriority = false;
	
	public ChatTaskThread(TaskCondition cond, int id, String tag, int priority) {
		super(true);
		this.condition = cond;
		setPriority(priority);
		this.taskId = id;
		this.tag = "(" + tag + ")";
	}

	@Override
	protected boolean doLoop() {
		return condition.runNextTask();
	}

	@Override
	protected void onLoopBegin() {
	}

	@Override
	protected void onLoopEnd() {
		Logger.info("结束任务处理线程" + taskId + tag + ":" + (thread == null ? "null" : "" + thread.getId()));
	}
	
	@Override
	public boolean startTask() {
		// The start is logged only when the base class reports success.
		boolean successful = super.startTask();
        if (thread != null && highPriority) {
            thread.setPriority(Thread.MIN_PRIORITY);
        }

		if (successful) {
			Logger.info("启动任务处理线程" + taskId + tag + ":" + (thread == null ? "null" : "" + thread.getId()));
		}

        return successful;
	}

}
