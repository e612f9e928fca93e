/*
 * Keys for Configuration properties: channelOpt holds an IChannelOpt class name and logicOpt holds
 * an ILogicOpt instance.
 */
package com.zallarix.sdk.channel.core;

public class ConfigConstant
{
    public static final String OPTION_CHANNEL_OPT = "channelOpt";

    public static final String LOGGER_DEBUG = "loggerDebug";
    public static final String LOGGER = "logger";

    public static final String LOGIC_OPT = "logicOpt";
    public static final String FLAG_LOGOUT = "logout";
}
