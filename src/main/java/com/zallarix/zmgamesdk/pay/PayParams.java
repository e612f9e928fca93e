/*
 * Holds the arguments of one pay request: channel, mode, product id, callback and an auto-close
 * flag. It also holds a check timing, which starts as CheckBeforePay and can be changed later.
 */
package com.zallarix.zmgamesdk.pay;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.pay.callback.IPayCallback;

public class PayParams {
	private int channel = -1;
	private int mode = 0;
	private String productId = "";
	private boolean autoClose = false;
	private IPayCallback callback = null;

	public enum CheckTiming {
		CheckBeforePay,
		CheckAfterClose,
	}

	private CheckTiming checkTiming = null;

	public PayParams(int channel, int mode, String productId,
					 IPayCallback callback, boolean autoClose)
	{
		this.channel = channel;
		this.mode = mode;
		this.productId = productId;
		this.callback = callback;
		this.autoClose = autoClose;

		// Every new instance starts with CheckBeforePay. Only setCheckTiming changes it, and that
		// setter also accepts null.
		checkTiming = CheckTiming.CheckBeforePay;
	}

	public CheckTiming getCheckTiming() {
		return checkTiming;
	}
	
	/**
	 * Uses the same test as CheckPayParams.isValid. autoClose, mode and checkTiming play no part,
	 * so channel 0 with a product id and a callback is valid whatever they hold.
	 */
	public static boolean isValid(PayParams p) {
		return (p != null)
				&& (p.getChannel() >= 0)
				&& (!TextUtils.isEmpty(p.getProductId()))
				&& (p.getCallback() != null);
	}
	
	public int getChannel() {
		return channel;
	}
	
	public int getMode() {
		return mode;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public IPayCallback getCallback() {
		return callback;
	}
	
	public boolean isAutoClose() {
		return autoClose;
	}

	public void setCheckTiming(CheckTiming t) {
		checkTiming = t;
	}
}
