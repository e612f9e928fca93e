// Stand-in for Tencent YSDK (not served by any registry): one login result. platform is 1 for QQ
// and 2 for WeChat; flag 0 is success.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int platform;
    public int flag = -1;
    public String msg = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void copyTo(UserLoginRet other) {
        other.platform = platform;
        other.flag = flag;
        other.msg = msg;
        other.open_id = open_id;
        other.pf = pf;
        other.pf_key = pf_key;
        other.accessToken = accessToken;
        other.payToken = payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{platform=" + platform + ", flag=" + flag + ", msg=" + msg + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
