/*
 * Base for operations whose run time is logged. execute stamps the start time, calls the
 * subclass's doExecute, logs the elapsed milliseconds and returns doExecute's code unchanged.
 */
package com.zallarix.zmgamesdk.core.net.operation;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 封装一次计时操作，执行结束后输出耗时
 */
public abstract class TimedOperation {

	protected SDKCore sdk = null;
	private String name = null;
	private long elapsedMillis = 0;

	public TimedOperation(String opName, SDKCore sdk) {
		this.sdk = sdk;
		this.name = opName == null ? "unknown" : opName;
	}

	/**
	 * 执行一次计时操作
	 * 
	 {@link #doExecute()}
	 * 
	 */
	public int execute() {
		int ret = -1;
		this.elapsedMillis = System.currentTimeMillis();
		Logger.debug(name + " operation start execute.");

		ret = doExecute();

		// elapsedMillis holds the start time until here, then the duration. For an operation that
		// starts a thread, this covers only the call, not the thread's work.
		this.elapsedMillis = System.currentTimeMillis() - this.elapsedMillis;
		Logger.debug(name + " operation finish. consume " + elapsedMillis + " ms.");
		return ret;
	}

	/**
	 * 
	 * operation start from here.
	 {@link #execute()}
	 * 
	 */
	protected abstract int doExecute();
}
