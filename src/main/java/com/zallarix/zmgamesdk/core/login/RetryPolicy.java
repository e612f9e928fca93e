/*
 * Login retry timing: nextDelay gives milliseconds, with a negative value meaning stop, and reset
 * restarts the count.
 */
package com.zallarix.zmgamesdk.core.login;

interface RetryPolicy {
	void reset();

	long nextDelay(LoginInfo info, int errCode);
}
