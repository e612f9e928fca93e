/*
 * Holds the channel, mode, product id and callback for one pay check, all fixed at construction.
 * isValid decides whether a set of them is usable.
 */
package com.zallarix.zmgamesdk.pay;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;

public class CheckPayParams {
	private int channel = -1;
	private int mode = 0;
	private String productId = "";
	private ICheckPayCallback callback = null;
	
	public CheckPayParams(int channel, int mode, String productId, ICheckPayCallback callback)
	{
		this.channel = channel;
		this.mode = mode;
		this.productId = productId;
		this.callback = callback;
	}	
	
	/**
	 * Requires a non-negative channel, a non-empty product id and a callback. Mode is not checked:
	 * channel 0, mode 99 passes, while channel -1 fails.
	 */
	public static boolean isValid(CheckPayParams p) {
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
	
	public ICheckPayCallback getCallback() {
		return callback;
	}
}
