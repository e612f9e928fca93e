/*
 * Builds and handles the command 17 login exchange. login stores the credentials on the registered
 * instance, sends the request and blocks until the reply. writeRequest packs the credentials, the
 * version and a JSON block of device details. On success, onResponse records the account identity
 * and applies the server's extra settings; otherwise it stores the failure detail and update info.
 * On the success path, processExtraInfo sets the feature list and taste mode, and
 * checkTasteModePay re-checks purchases when the account changed or taste mode was just left.
 */
package com.zallarix.zmgamesdk.core.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.MacAddressUtil;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.SdkSessionManager;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;
import com.zallarix.zmgamesdk.core.misc.SystemInfoUtils;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;
import com.zallarix.zmgamesdk.core.report.ReportSession;
import com.zallarix.zmgamesdk.funccontrol.FuncControlCenter;
import com.zallarix.zmgamesdk.notice.GameUpdateManager;
import com.zallarix.zmgamesdk.account.task.LogoutView;
import com.zallarix.zmgamesdk.pay.CheckPayRegistry;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginProtocol extends ProtocolHandler {
  /**
   * These three are set by login just before each send and are read by writeRequest.
   */
  private String account = "";
  private String password = "";
  private String identityCode = "";
  
  /**
   * True when the account from the last successful login differs from the one stored before it;
   * the pay-check callback reads it later.
   */
  public boolean accountChanged = false;

  public LoginProtocol(SDKCore client) {
    super(17, client);
  }

  /**
   * Returns the result of waitForResponse with a 15 second limit: false once a response has been
   * processed, and true on timeout or abort. The instance comes from the data store's command-17
   * slot, so the cast throws unless a LoginProtocol is registered there.
   */
  public static boolean login(SDKCore client, String account, String password,String identityCode) {
    LoginProtocol protocol = (LoginProtocol)client.getDataStore().getProtocol(17);

    protocol.account = account;
    protocol.password = password;
    protocol.identityCode = identityCode;

    protocol.send();

    return protocol.waitForResponse(15000L);
  }

  @Override
  public boolean writeRequest(PacketWriter request)
  {
    // Without a local version code the login is not written at all, so send returns false and
    // nothing is enqueued.
    if (GameUpdateManager.getInstance().getLocalVersionCode() == -1) {
      Logger.error("Login getLocalVersion = -1");
      return false;
    }

    // Fields are written in a fixed order with no tags, so reordering or inserting a write shifts
    // every later field the reader expects.
    request.writeInt(ObjectCounter.nextId(this));
    request.writeUtf8String(SDKConfig.getProjectIdString());
    request.writeUtf8String(this.account);

    request.writeUtf8String(this.password);
    request.writeUtf8String(MacAddressUtil.getMacAddressCompact(this.client.getContext()));
    request.writeByte((byte)6);
    request.writeUtf8String(GameUpdateManager.getInstance().getLocalVersionCode() + "");
    request.writeUtf8String(this.identityCode);
    JSONObject json = new JSONObject();
    // Any failure while filling the JSON is swallowed. The block is still sent, holding whichever
    // keys were added before the failure.
    try {
      json.put("terminal",SystemInfo.getDeviceInfo(this.client.getContext()));
      json.put("tg_account", SdkGlobals.channelId + "");
      json.put("os", "Android:" + Build.VERSION.RELEASE);
      json.put("network_env", getNetworkEnv());
      json.put("apk_sign", SdkSessionManager.getInstance().getTag());
      json.put("game_version", JsonBuilder.md5(SystemInfo.getVersionName(this.client.getContext())));
      // The device id goes through JsonBuilder.md5 and is then lowercased with hyphens removed.
      // The resolution is written as width*height, for example 1080*1920.
      json.put("imei", JsonBuilder.md5(SystemInfoUtils.getDeviceId(this.client.getContext())).toLowerCase().replace("-", ""));
      json.put("resolution", LifecycleInitializer.getScreenWidth() + "*" + LifecycleInitializer.getScreenHeight());
    } catch (Throwable t) {
      
    }
    request.writeUtf8String(json.toString());
    ToggleLogger.info(json.toString());
    ToggleLogger.info(JsonBuilder.build("mac", MacAddressUtil.getMacAddressCompact(this.client.getContext()),
            "identityCode", this.identityCode, "updateVer", GameUpdateManager.getInstance().getLocalVersionCode(),
            "tg_account", SdkGlobals.channelId + "", "terminal",
            SystemInfo.getDeviceInfo(this.client.getContext())).toString());
    Logger.info("CCProtocol, nsLogin[0x11], versionCode: " + GameUpdateManager.getInstance().getLocalVersionCode());
    return true;
  }

  /**
   * Maps NetStateMonitor's type to the value sent as network_env: 1 and 6 become 3, 2 stays 2, 3
   * becomes 5 and 4 stays 4. Any other type, including 5, gives the default 1.
   */
  private int getNetworkEnv(){
	  int networkEnv = 1;
	  switch (NetStateMonitor.getNetType(LoginProtocol.this.client.getContext())) {
		  case 1:
			  networkEnv = 3;
			  break;
		  case 2:
			  networkEnv = 2;
			  break;
		  case 3:
			  networkEnv = 5;
			  break;
		  case 4:
			  networkEnv = 4;
			  break;
		  case 6:
			  networkEnv = 3;
	  }
	return networkEnv;
  }
  
  
  @Override
  public void onResponse(PacketReader response)
  {
    // The result code is read as an unsigned 16-bit value and saved in retCode before branching,
    // so it is recorded for both success and failure.
    int seq = response.readInt();
    int resultCode = response.readUnsignedShort();
    this.client.getConfigStore().retCode = resultCode;

    String tracePrefix = "seq: " + seq + ", result: " + resultCode;
    String strTraceLogger;
    switch (resultCode) {
      case 0:
        this.client.getDataStore().setLoginStage(2);

        // On success the payload continues with the mobile id, the uid, the account and an
        // extra-info JSON string, read in exactly that order.
        int mobileId = response.readInt();
        int uid = response.readInt();
        String rawAccount = response.readUtf8String();
        String extraInfo = response.readUtf8String();
        String clearAt = "@mail.example";
        String zmAccount;
        // Strip the mail suffix only when what remains is a mobile number
        if ((TextUtils.isEmpty(rawAccount)) || (!rawAccount.endsWith(clearAt)) ||
                !((zmAccount = rawAccount.substring(0, rawAccount.length() - clearAt.length())).matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))) {
          // For example, 13912345678 followed by the suffix becomes 13912345678. A name that is
          // not an 11-digit number starting 13 to 19 keeps the account exactly as received.
          zmAccount = rawAccount;
        }

        // Computed before zmAccount is overwritten below and before processExtraInfo, whose pay
        // check reads it. A first login with no stored account counts as a change.
        this.accountChanged = ((this.client.getConfigStore().zmAccount == null) || (!this.client.getConfigStore().zmAccount.equals(zmAccount)));

        Logger.debug("mZmAccount =" + this.client.getConfigStore().zmAccount + " ; zmAccount =" + zmAccount);
        this.client.getConfigStore().uid = uid;
        this.client.getConfigStore().mobileId = mobileId;
        this.client.getConfigStore().zmAccount = zmAccount;

        strTraceLogger = tracePrefix + ", mobileId: " + mobileId + ", uid: " + uid;

        processExtraInfo(extraInfo);

        ReportSession.getInstance().reset();
        break;
      default:
        // On any non-zero code the payload holds a detail string and then a JSON string that may
        // carry update_info.
        this.client.getConfigStore().detail = response.readUtf8String();

        String updateInfo = response.readUtf8String();

        processNonOkInfo(updateInfo);

        strTraceLogger = tracePrefix + ", str: " + this.client.getConfigStore().detail;
    }

    Logger.info("CCProtocol, 0x11, response, " + strTraceLogger);
  }

  /**
   * The WXAppID entry is required. If it is missing, or the text is not JSON, the exception skips
   * every later step, which leaves the feature list, reservation flag, taste mode and pay check
   * untouched.
   */
  private void processExtraInfo(String extraInfo) {
    try {
      Logger.debug("NsLogin processExteaInfo extraInfo：" + extraInfo);
      JSONObject jsonObject = new JSONObject(extraInfo);
      String wxAppId = jsonObject.getString("WXAppID");
      this.client.getPayManager().setTag(wxAppId);

      // Strings are taken as they are, nested arrays are flattened one level, and other element
      // types are dropped. For ["a", ["b", "c"], 5] the list becomes a, b, c. A missing list
      // resets the function control instead.
      JSONArray functionArr = jsonObject.optJSONArray("function_list");
      if(functionArr == null){
        FuncControlCenter.getInstance().reset();
      }else{
        List<String> functionArrList = new ArrayList<>();
        for (int i = 0; i < functionArr.length(); i++) {
          Object funObj = functionArr.get(i);
          if(funObj instanceof String){
            functionArrList.add((String) funObj);
          }
          if(funObj instanceof JSONArray){
            JSONArray childFuncArr = (JSONArray) funObj;
            for (int j = 0; j < childFuncArr.length(); j++) {
              functionArrList.add(childFuncArr.getString(j));
            }
          }
        }
        FuncControlCenter.getInstance().update(functionArrList);
      }

      // Both flags are true only for the value 1; a missing key or any other value sets them
      // false.
      boolean reservationGift = jsonObject.optInt("reservation_gift",0) == 1;
      SDKCore.getInstance().getConfigStore().reservationGift = reservationGift;

      SDKConfig.tasteMode = jsonObject.optInt("test_play_flag",  0) == 1;

      // Runs after SDKConfig.tasteMode is updated, because the pay check compares the new value
      // with the previously stored one.
      checkTasteModePay();
    } catch (Exception e) {
      Logger.debug("NsLogin processExteaInfo exception:" + (e == null ? " exception null" : e.getMessage()));
    }
  }

  private void processNonOkInfo(String updateInfo) {
    ToggleLogger.info(updateInfo);
    try {
      JSONObject json = new JSONObject(updateInfo);
      // A missing key stores null, and text that is not JSON leaves the previous value in place.
      this.client.getConfigStore().updateInfo = json.optString("update_info", null);
      Logger.info("processNonOKInfo: " + this.client.getConfigStore().updateInfo);
    } catch (Exception e) {
    }
  }

  /**
   * Overwrites the stored taste-mode flag with the new one. Only when the account changed or taste
   * mode was just left does it ask checkPay about the configured product. For example, a stored
   * true with the server now sending 0 gives leaveTasteMode true, even for the same account.
   */
  private void checkTasteModePay() {
    PrefsManager pre = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
    boolean fromTaste = pre.getBoolean("is_taste_mode", false);
    pre.putBoolean("is_taste_mode", SDKConfig.tasteMode);
    Logger.debug("from state =" + fromTaste + " ;to taste " + SDKConfig.tasteMode);
    final boolean leaveTasteMode = (fromTaste) && (!SDKConfig.tasteMode);
    if ((accountChanged) || (leaveTasteMode)) {
      String pay = SDKConfig.getBuyProduct();
      byte mode = SDKConfig.getBuyMode();

      ICheckPayCallback callback = new ICheckPayCallback() {
        // Guards the result 1 and 2 handling so that it runs at most once per callback object,
        // even if a result is reported more than once.
        boolean hasRun = false;

        @Override
        public void onCheckPayResult(int result) {
          // Results other than 0, 1 and 2 are ignored.
          switch (result) {
            case 0:
              CheckPayRegistry.notifyListeners();
              break;
            case 1:
            case 2:
              if (this.hasRun) {
                Logger.debug("leaveTasteMode showPay hasRun");
              } else {
                this.hasRun = true;
                // The field is read when the callback runs, not when the check started.
                if (LoginProtocol.this.accountChanged) {
                  if (SDKConfig.tasteMode) {
                    MainThread2.runOnMain(new Runnable() {
                      @Override
                      public void run() {
                        ToastUtil.show(R.string.zm_sdk_taste_mode_start);
                      }
                    });
                  } else if (leaveTasteMode) {
                    MainThread2.runOnMain(new Runnable() {
                      @Override
                      public void run() {
                        ToastUtil.show(R.string.zm_sdk_taste_mode_finish);
                      }
                    });
                  }
                } else if (leaveTasteMode) {
                  MainThread2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                      // When the same account leaves taste mode, this shows the logout dialog with
                      // the taste-finish text on the main thread.
                      new ViewBoundDialog(ZMGameSDK.defaultSDK().getActivity(), new LogoutView(R.string.zm_sdk_taste_finish_buy)).showWithMode(0);
                    }
                  });
                }
              }
              break;
          }
        }
      };
      ZMGameSDK.defaultSDK().checkPay(pay, mode, callback);
    }
  }
}
