// Stand-in for Tencent YSDK (not served by any registry): one pay result. ret 0 means the pay flow
// ran; payState 0 is paid, 1 cancelled, 2 failed.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret = -1;
    public int flag;
    public int payState = -1;
    public int realSaveNum;
    public int payChannel;
    public int provideState = -1;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
                + ", provideState=" + provideState + ", extendInfo=" + extendInfo + "}";
    }
}
