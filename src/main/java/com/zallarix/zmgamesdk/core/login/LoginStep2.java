/*
 * Keeps a process-wide static record of which login step, and which sub-step, last led to a
 * successful server login, shown in log lines through stepName. setStep clamps the step into the
 * range UNDEF_STEP to STEP_POLL_LS and changes subStep only for STEP_POOL_NS. reset() goes back to
 * UNDEF_STEP with sub-step 0.
 */
package com.zallarix.zmgamesdk.core.login;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 记录最后成功登录时所使用的步骤{@link #step}及子状态{@link #subStep}
 */
public class LoginStep2 {

	public static final int UNDEF_STEP = 0;
	/**
	 * 使用LS返回的NS地址
	 */
	public static final int STEP_LS_NS_PING = 1;
	/**
	 * 使用LS返回的backupNS地址
	 */
	public static final int STEP_LS_BACKUP_NS_PING = 2;
	public static final int STEP_DOMAIN = 3;
	public static final int STEP_PING_NS = 4;
	public static final int STEP_POOL_NS = 5;
	public static final int STEP_POLL_LS = 6;

	// 最后成功登录的服务器连接时所使用的执行步骤
	private static int step = UNDEF_STEP;
	// 最后成功登录的服务器连接时所处的子状态编号
	private static int subStep = 0;
	// 子状态编号的上限
	private static int maxSubStep = 0;

	/** 将step限定在有效范围内 */
	public static void setStep(int step_, int subStep_) {
		step = step_ < UNDEF_STEP ? UNDEF_STEP : step_;
		// For example, setStep(9, 0) stores STEP_POLL_LS and setStep(-3, 0) stores UNDEF_STEP. Any
		// other step leaves subStep as it was.
		step = step > STEP_POLL_LS ? STEP_POLL_LS : step;
		if (step == STEP_POOL_NS) {
			clampSubStep(subStep_);
		}
		Logger.info("login: loginStep, set, " + stepName(step) + ", " + subStep);
	}

	private static void clampSubStep(int value) {
		int max =  maxSubStep;
		// maxSubStep stays 0 in this class, so any value becomes max - 1 = -1 and then 0, and
		// subStep remains 0.
		int subStep2 = value >= max ? (max - 1) : value;
		subStep = subStep2 < 0 ? 0 : subStep2;
	}

	/**
	 * 重置登录步骤
	 */
	public static void reset() {
		step = UNDEF_STEP;
		clampSubStep(0);
		Logger.info("login: loginStep, reset.");
	}

	public static String currentStepName() {
		return stepName(step);
	}

	public static String stepName(int step) {
		String stepName;
		switch (step) {
			case UNDEF_STEP:
				stepName = "undefined";
				break;
			case STEP_LS_NS_PING:
				stepName = "lsPing-NS";
				break;
			case STEP_LS_BACKUP_NS_PING:
				stepName = "lsPing-backupNS";
				break;
			case STEP_DOMAIN:
				stepName = "domain";
				break;
			case STEP_PING_NS:
				stepName = "pingNS";
				break;
			case STEP_POOL_NS:
				stepName = "poolNS";
				break;
			case STEP_POLL_LS:
				stepName = "poolLS";
				break;
			default:
				// Out-of-range values still get a readable name, for example 7 gives "unknown[7]".
				stepName = "unknown[" + step + "]";
				break;
		}
		return stepName;
	}
}
