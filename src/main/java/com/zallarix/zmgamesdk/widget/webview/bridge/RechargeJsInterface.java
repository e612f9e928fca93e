/*
 * Carries payment traffic between a web page in a CommonWebView and native code. The send methods
 * push completion notices to named handlers in the page, while registerJsHandlers installs four
 * handlers the page calls to start a payment or query an app. The "zmg_w2cWeChatPay" handler
 * stores the page's appId with setTag on the pay manager, and "zmg_w2cIsWXAppInstalled" reads it
 * back with getTag, so the installed check uses whatever id was stored last. Handlers that need
 * the activity only log an error when it is null.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.view.PayProductView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.share.util.ActivityHelper;
import com.zallarix.zmgamesdk.share.util.ContextHelper;
import com.zallarix.zmgamesdk.share.util.SdkLauncher;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;
import com.zallarix.zmgamesdk.widget.webview.callback.NoopJsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeJsInterface {

	/**
	 * Each send method logs and skips the call when webView is null; any reply from the page goes
	 * to a NoopJsCallback.
	 */
	public static void sendAlipayCompleted(CommonWebView webView , String resultStr){
		Logger.debug("RechargeJsInterface.c2wZMChargeAlipayCompleted: " + System.currentTimeMillis());
		if(webView != null) {
			webView.callHandler("zmg_c2wAlipayCompleted", resultStr, new NoopJsCallback());
		} else {
			Logger.error("RechargeJsInterface.c2wZMChargeAlipayCompleted: webView is null!");
		}
	}

	public static void sendWeChatPayCompleted(CommonWebView webView , int resultCode){
		Logger.debug("RechargeJsInterface.c2wZMChargeWeChatPayCompleted: " + System.currentTimeMillis());
		if(webView != null) {
			// The int result code reaches the page as its decimal string, so -2 becomes "-2".
			webView.callHandler("zmg_c2wWeChatPayCompleted", String.valueOf(resultCode), new NoopJsCallback());
		} else {
			Logger.error("RechargeJsInterface.c2wZMChargeAlipayCompleted: webView is null!");
		}
	}

	public static void sendUnionPayCompleted(CommonWebView webView, String resultCode) {
		Logger.debug("RechargeJsInterfacezmg_c2wUnionPayCompleted: " + System.currentTimeMillis());
		if(webView != null) {
			webView.callHandler("zmg_c2wUnionPayCompleted", resultCode, new NoopJsCallback());
		} else {
			Logger.error("RechargeJsInterfacezmg_c2wUnionPayCompleted: webView is null!");
		}
	}
	
	public static void sendWakeCSMBuy(CommonWebView webView) {
		Logger.debug("zmg_c2wWakeCSMBuy : " + System.currentTimeMillis());
		if(webView != null) {
			// Sent with a null payload, so the handler name alone carries the signal.
			webView.callHandler("zmg_c2wWakeCSMBuy", null, new NoopJsCallback());
		} else {
			Logger.error("RechargeJsInterface.zmg_c2wWakeCSMBuy: webView is null!");
		}
	}
	
	/**
	 * webView is used here without a null check, and all four handlers capture activity.
	 */
	public static void registerJsHandlers(CommonWebView webView, final PayProductView productView, final Activity activity) {
		webView.registerHandler("zmg_w2cAlipay", new JsHandler() {
			@Override public void handle(final String payload, JsCallback callback) {
				Logger.debug("zmg_w2cAlipay=%s", JsonBuilder.toJson(payload));
				if(activity != null){

					// ActivityHelper.queryText runs on a new thread so the handler returns at
					// once; the page's callback is never answered, and the result goes to
					// productView.sendMessage instead, with null turned into an empty string.
					final Runnable alipayRunnable = new Runnable() {
						@Override
						public void run() {
							long curTime = System.currentTimeMillis();
							String result = ActivityHelper.queryText(activity, payload, true);
							Logger.debug("RechargeJsInterface run cost time: "+(System.currentTimeMillis()-curTime));
							if (result == null) {
								result = "";
							}
							productView.sendMessage(0, 1, 0, result);
							Logger.debug("RechargeJsInterface.handler: pay result = "+result);
						}
					};
					Thread payThread = new Thread(alipayRunnable);
					payThread.start();

				}else{
					Logger.error("RechargeJsInterface.handler: BaseActivity is null!");
				}
			}
		});

		webView.registerHandler("zmg_w2cIsWXAppInstalled", new JsHandler() {
			@Override public void handle(String payload, JsCallback callback) {
				String wxAppId = SDKCore.getInstance().getPayManager().getTag();
				// This handler skips the activity null check and answers the page directly with
				// "1" or "0".
				String result = SdkLauncher.isAvailable(activity, wxAppId) ? "1" : "0" ;
				Logger.debug("isWXInstalled? " + result);
				callback.respond(result);
			}
		});
		
		webView.registerHandler("zmg_w2cWeChatPay", new JsHandler() {
			@Override public void handle(String payload, JsCallback callback) {
				Logger.debug("zmg_w2cWeChatPay= %s", JsonBuilder.toJson(payload));
				if(activity != null){
					try {
						JSONObject json = new JSONObject(payload);
						String APP_ID = json.getString("appId");
						// An empty appId is only logged: no tag is stored and nothing is reported.
						if (TextUtils.isEmpty(APP_ID)) {
							Logger.debug("RechargeJsInterface wxappid empty");
						} else {
							// The tag is stored before the other keys are read, so if "prepayId"
							// is missing, getString throws JSONException after the appId is saved
							// and report is never called.
							SDKCore.getInstance().getPayManager().setTag(APP_ID);
							SdkLauncher.report(activity,
									APP_ID,
									json.getString("partnerId"),
									json.getString("prepayId"),
									json.getString("packageValue"),
									json.getString("nonceStr"),
									json.getString("timeStamp"),
									json.getString("sign"));
						}
					} catch (JSONException e) {
						Logger.errorWithTrace(e, "微信支付, jsonError: " + e);
					} catch (Exception e) {
						Logger.errorWithTrace(e, "error: " + e);
					}
				}else{
					Logger.error("RechargeJsInterface.handler: BaseActivity is null!");
				}
			}
		});
		
		webView.registerHandler("zmg_w2cUnionPay", new JsHandler() {
			@Override public void handle(String payload, JsCallback callback) {
				Logger.debug("zmg_w2cUnionPay=%s", JsonBuilder.toJson(payload));
				if(activity != null){
					try {
						// The raw payload goes straight to initWithKey; a RuntimeException shows
						// the failure toast and is logged, while the "zmg_w2cWeChatPay" handler
						// only logs its errors.
						ContextHelper.initWithKey(activity, payload);
					} catch (RuntimeException e) {
						ToastUtil.show(R.string.zm_sdk_fail_pay);
						Logger.error("UPPayUtil pay fail");
						e.printStackTrace();
					}
				}else{
					Logger.error("RechargeJsInterface.handler: BaseActivity is null!");
				}
			}
		});
	}
}
