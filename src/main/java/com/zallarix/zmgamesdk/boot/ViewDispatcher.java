/*
 * Routes the SDK's payment, FAQ and share screens through the default EventBus. showPage posts a
 * ViewJumpEvent. The singleton registers itself on the bus when create() builds it, then receives
 * each event on the main thread and picks an action by type and sub-type. For type 2, the
 * PayCodeEvent's count is handed back to the pay manager from the dialog and page callbacks.
 * create() must run first, or getInstance() returns null, and the dialogs need the SDK context to
 * be an Activity.
 */
package com.zallarix.zmgamesdk.boot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.BindAccountActivity;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.task.CheckBindAccountView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.pay.view.ViewJumpEvent;
import com.zallarix.zmgamesdk.event.faq.PayTextEvent;
import com.zallarix.zmgamesdk.event.pay.PayCodeEvent;
import com.zallarix.zmgamesdk.event.share.PaySignalEvent;
import com.zallarix.zmgamesdk.pay.activity.PayActivityHelper;
import com.zallarix.zmgamesdk.pay.dialog.PayAlreadyBuyDialog;
import com.zallarix.zmgamesdk.pay.dialog.PayNetDownDialog;
import com.zallarix.zmgamesdk.pay.dialog.PayUnderAgeDialog;
import com.zallarix.zmgamesdk.pay.dialog.PayWaitDialog;
import com.zallarix.zmgamesdk.plugin.UPPayHelper;
import com.zallarix.zmgamesdk.share.ShareManager;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewDispatcher {
	private static ViewDispatcher instance = null;

	/**
	 * Not synchronized, so calls from two threads at once could each build an instance and
	 * register it on the bus; call it from one thread.
	 */
	public static void create() {
		if (instance == null) {
			instance = new ViewDispatcher();
		}
	}

	public static ViewDispatcher getInstance() {
		return instance;
	}

	private ViewDispatcher() {
		// This registration is what makes receiveViewJumpEvent run. Nothing here unregisters the
		// instance, so the default bus keeps it alive.
		EventBus.getDefault().register(this);
	}

	/**
	 * A null event is only logged. A non-null event reaches this handler only once create() has
	 * run, and any other subscriber to the event type gets it too.
	 */
	public void showPage(ViewJumpEvent jumpEvent) {
		if (jumpEvent != null) {
			Logger.debug("ViewDispatcher showPage ViewJumpEvent:"
					+ jumpEvent.toString());
			EventBus.getDefault().post(jumpEvent);
		} else {
			Logger.debug("ViewDispatcher showPage ViewJumpEvent:null");
		}

	}

	/**
	 * MAIN mode lets the handler build dialogs and switch pages. It also receives ViewJumpEvents
	 * that any code posts on the default bus, not only those from showPage. Unknown types or
	 * sub-types reach a default branch and do nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void receiveViewJumpEvent(final ViewJumpEvent jumpEvent) {
		if (jumpEvent != null) {
			Logger.debugLog("ViewDispatcher receiveViewJumpEvent ViewJumpEvent:"
					+ jumpEvent.toString());
			int type = jumpEvent.getType();
			int subType = jumpEvent.getSubType();
			switch (type) {
			case 1: {
				switch (subType) {
				// ask the user to install the UnionPay plugin
				case 2: {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("\u63d0\u793a");
					builder.setMessage("\u5b8c\u6210\u8d2d\u4e70\u9700\u8981\u5b89\u88c5\u94f6\u8054\u652f\u4ed8\u63a7\u4ef6\uff0c\u662f\u5426\u5b89\u88c5\uff1f");
					// The listener set in the negative-button slot installs the plugin through
					// UPPayHelper. The one in the positive-button slot only dismisses the dialog.
					builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.debugLog("ViewDispatcher UPPayInstall yes");
							UPPayHelper.install(getActivity());
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.debugLog("ViewDispatcher UPPayInstall no");
							dialog.dismiss();
						}
					});
					builder.create().show();
					break;
				}
				default:
					break;
				}
				break;
			}
			case 2: {
				PayCodeEvent productJumpEvent;
				try {
					// A type-2 event that is not a PayCodeEvent throws ClassCastException here; it
					// is logged and then rethrown.
					productJumpEvent = (PayCodeEvent) (jumpEvent);
				} catch (Exception ex) {
					Logger.errorLog("ViewDispatcher receiveViewJumpEvent PayProductJumpEvent tran failed");
					throw ex;
				}
				if (productJumpEvent != null) {
					switch (subType) {
					case 1: {

						// The click is reported before the purchase page opens with the event's
						// code, message and count.
						LogHelper.reportClick("SDK_purchase");
						ZMGameSDK
								.defaultSDK()
								.switchTo(
										PayActivityHelper
												.newInstance(
														productJumpEvent.getCode(),
														productJumpEvent
																.getMessage(),
														productJumpEvent
																.getCount()));
						break;
					}
					case 2: {
						// Either outcome of binding calls afterBindAccount with the same count:
						// true on success, false on failure. errCode is only logged.
						ZMGameSDK
								.defaultSDK()
								.switchTo(
										BindAccountActivity
												.newInstance(new ResultListener() {
													@Override
													public void onSuccess() {
														Logger.debug("ViewDispatch pay afterBindAccount onSuccess");
														SDKCore.getInstance()
																.getPayManager()
																.afterBindAccount(true,
																		productJumpEvent
																				.getCount());
													}

													@Override
													public void onFail(int errCode) {
														Logger.debug("ViewDispatch pay afterBindAccount onFail code:"
																+ errCode);
														SDKCore.getInstance()
																.getPayManager()
																.afterBindAccount(false,
																		productJumpEvent
																				.getCount());
													}
												}));
						break;
					}
					case 3:
						// Wrapped as a page. afterUnderAgeConfirm takes the count first and the
						// boolean second, the reverse order of afterBindAccount.
						ZMGameSDK
								.defaultSDK()
								.switchTo(
										PageFactory
												.create(PayUnderAgeDialog
														.create(new ResultListener() {
															@Override
															public void onSuccess() {
																Logger.debugLog("ViewDispatcher receiveViewJumpEvent UnderAgeTips click yes");
																SDKCore.getInstance()
																		.getPayManager()
																		.afterUnderAgeConfirm(productJumpEvent
																				.getCount(),
																				true);
															}

															@Override
															public void onFail(
																	int errCode) {
																Logger.debugLog("ViewDispatcher receiveViewJumpEvent UnderAgeTips click cancel");
																SDKCore.getInstance()
																		.getPayManager()
																		.afterUnderAgeConfirm(productJumpEvent
																				.getCount(),
																				false);
															}
														})));
						break;
					case 4:{
						// Uses the same success-to-true and failure-to-false mapping as sub-type
						// 2, but calls afterBindAccountTips and shows a dialog over the current
						// Activity instead of switching pages.
						ResultListener listener = new ResultListener() {
							@Override
							public void onSuccess() {
								SDKCore.getInstance().getPayManager().afterBindAccountTips(true,productJumpEvent.getCount());
							}

							@Override
							public void onFail(int i) {
								SDKCore.getInstance().getPayManager().afterBindAccountTips(false,productJumpEvent.getCount());
							}
						};
						ViewBoundDialog checkBinDialog = new ViewBoundDialog(getActivity(),new CheckBindAccountView(listener,2));
						checkBinDialog.showWithMode(0);
						break;
					}
					case 5:
						// Sub-types 5 and 6 hand the whole event to their dialog views, which read
						// what they need from it.
						new ViewBoundDialog(getActivity(),new PayAlreadyBuyDialog(productJumpEvent)).showWithMode(0);
						break;
					case 6:
						new ViewBoundDialog(getActivity(),new PayNetDownDialog(productJumpEvent)).showWithMode(0);
						break;
					case 7:
						new PayWaitDialog((Activity)SDKCore.getInstance().getContext()).showWithMode(0);
						break;
					default:
						break;
                    }
                }else{
					Logger.errorLog("ViewDispatcher receiveViewJumpEvent PayProductJumpEvent null");
                }
                break;
            }
            case 4: {
                // This cast is unchecked and unlogged, so a type-4 event of another class throws
                // here. Only sub-type 2 acts, opening the FAQ with the event's title and content.
                PayTextEvent payTextEvent = (PayTextEvent)jumpEvent;
                switch (subType) {
                    case 2:
                        ZMGameSDK.defaultSDK().getFAQMgr().openFaq(payTextEvent.getTitle(),payTextEvent.getContent());
                        break;
                }
                break;
            }
            case 5: {
                PaySignalEvent paySignalEvent = (PaySignalEvent)jumpEvent;
                // Only sub-type 1 acts, fetching share info. A type-5 event that is not a
                // PaySignalEvent fails at the cast above.
                switch (paySignalEvent.getSubType()) {
                    case 1:
                        ShareManager.fetchShareInfo();
                        break;
                }
                break;
            }
            default:
                break;
        }
        }
	}

    /**
     * Throws ClassCastException when the SDK context is not an Activity.
     */
    private Activity getActivity(){
		return (Activity) SDKCore.getInstance().getContext();
	}

}
