/*
 * App-supplied hook that LogicOperation.changeAccount forwards to when it is given under logicOpt.
 */
package com.zallarix.sdk.channel.core;

public interface ILogicOpt
{
    void changeAccount();
}
