// Stand-in for Tencent YSDK (not served by any registry): a wake-up notice (the stand-in sends none).
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
