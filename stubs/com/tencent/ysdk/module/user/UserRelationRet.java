// Stand-in for Tencent YSDK (not served by any registry): a relation query result (the stand-in sends none).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
