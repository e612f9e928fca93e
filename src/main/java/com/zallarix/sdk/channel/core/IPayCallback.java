package com.zallarix.sdk.channel.core;

/**
 * Success delivers a String result; ChannelSdk passes this callback to the channel unwrapped.
 */
public interface IPayCallback extends IBaseCallback<String>
{

}
