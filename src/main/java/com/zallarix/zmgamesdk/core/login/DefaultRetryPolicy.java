/*
 * Counts login retries and hands out the wait before each one. The first five get 10 s and the
 * next five get 60 s. After that the delay is -1 until reset() sets the shared count back to zero.
 */
package com.zallarix.zmgamesdk.core.login;

class DefaultRetryPolicy implements RetryPolicy {
	/**
	 * 平缓重连阶段前, 以固定间隔快速重试的次数.
	 */
	private final static int FAST_RETRY_COUNT = 5;
	/**
	 * 固定间隔快速重试阶段的间隔, 单位: 毫秒
	 */
	private final static long FAST_RETRY_INTERVAL = 10 * 1000L;
	/**
	 * 总体重试次数(包含了快速重试阶段的次数).
	 */
	private final static int TOTAL_RETRY_COUNT = 10;
	/**
	 * 平缓重试阶段的间隔, 单位: 毫秒
	 */
	private final static long SLOW_RETRY_INTERVAL = 60 * 1000L;

	private int retryCount;

	@Override
	public void reset() {
		retryCount = 0;
	}

	@Override
	public long nextDelay(LoginInfo info, int errCode) {
		long delay = -1L;
		if (retryCount < FAST_RETRY_COUNT) {
			retryCount += 1;
			delay = FAST_RETRY_INTERVAL;
		} else if (retryCount < TOTAL_RETRY_COUNT) {
			retryCount += 1;
			delay = SLOW_RETRY_INTERVAL;
		}
		return delay;
	}
}
