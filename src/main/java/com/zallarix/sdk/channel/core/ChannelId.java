/*
 * Channel identifiers returned by IChannelOpt.getChannelId; DefaultChannel returns null rather
 * than any of these.
 */
package com.zallarix.sdk.channel.core;

public enum ChannelId
{
    huawei,
    oppo,
    vivo,
    meizu,
    coolpad,
    lenevo,
    xiaomi,
    uc9Game,
    store360,
    game4399,
    qqMobileAssistant,
    samsung,
    baidu,
    taptap,
    unknown
}
