/*
 * Pluggable log sink; LogTool sends every message through one instance, with a tag.
 */
package com.zallarix.sdk.channel.core.misc.log;

public interface ILogger {

    void info(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
