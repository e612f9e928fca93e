package com.zallarix.sdk.channel.core;

/**
 * Success delivers a String result (T is String); ChannelSdk passes this callback to the channel
 * unwrapped. Generic so that callers' raw anonymous classes may override onSuccess(Object).
 */
public interface IPayCallback<T> extends IBaseCallback<T>
{

}
