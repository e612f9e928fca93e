/*
 * Builds the per-account local database once and records that it is ready in the config store, so
 * later calls skip the build.
 */
package com.zallarix.zmgamesdk.core.login;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class LocalDataInitializer  {

    /**
     * Synchronized and static, so concurrent callers are serialized on the class and cannot build
     * the database twice at once.
     */
    public synchronized static boolean initDatabase(Context context,String userAccount){
        Logger.debug("InitLocalDataOP db init userAccount="+userAccount);
        long startTime = TimeUtils.now();

        // A null or empty account returns false before any database work or timing log.
        if (TextUtils.isEmpty(userAccount)) {
            return false;
        }

        if(!SDKCore.getInstance().getConfigStore().isDbReady()){
            boolean isBuildDBSuccess = SDKCore.getInstance().getPayHelper().buildDatabase(context, userAccount);
            Logger.debug("InitLocalDataOP db init isBuildDBSuccess ="+isBuildDBSuccess);
            if(isBuildDBSuccess){
                SDKCore.getInstance().getConfigStore().setDbReady(true);
            }else{
                // A failed build leaves the ready flag false, so the next call tries the build
                // again.
                return false;
            }
        }

        Logger.debug("InitLocalDataOP db init cost time ="+ TimeUtils.elapsed(startTime));
        return true;
    }

}
