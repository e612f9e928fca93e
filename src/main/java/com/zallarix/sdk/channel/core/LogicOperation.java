/*
 * Static dispatcher for app logic hooks: ChannelSdk.init installs the ILogicOpt from the config,
 * and otherwise a default that only logs a warning stays in place. changeAccount forwards to
 * whichever implementation is current.
 */
package com.zallarix.sdk.channel.core;

import com.zallarix.sdk.channel.core.misc.log.LogTool;

public class LogicOperation
{
    private static ILogicOpt sOpt = new DefaultImpl();

    static void init(ILogicOpt logicOpt)
    {
        // A null argument keeps the current implementation, so a later init with null does not
        // restore the default.
        if (logicOpt == null)
        {
            LogTool.w("ILogicOpt is not set, use DefaultImpl as default");
        }
        else
        {
            sOpt = logicOpt;
        }
    }

    public static void changeAccount()
    {
        sOpt.changeAccount();
    }

    private static class DefaultImpl implements ILogicOpt
    {
        @Override
        public void changeAccount()
        {
            LogTool.w("DefaultImpl, changeAccount");
        }
    }
}
