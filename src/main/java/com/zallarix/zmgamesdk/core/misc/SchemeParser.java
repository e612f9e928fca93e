package com.zallarix.zmgamesdk.core.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the page bridge's return address "yy://return/<function>/<data>", where data is
 * URI-encoded by the page.
 */
public class SchemeParser {
    private static final String RETURN_PREFIX = "yy://return/";

    public static class Result {
        public final String function;
        public final String data;

        Result(String function, String data) {
            this.function = function;
            this.data = data;
        }
    }

    public static Result parse(String url) {
        // An address without the prefix is split the same way, taken whole.
        String rest = url.startsWith(RETURN_PREFIX) ? url.substring(RETURN_PREFIX.length()) : url;
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return new Result(rest, null);
        }
        String data = rest.substring(slash + 1);
        try {
            // URLDecoder also turns '+' into a space. If decoding fails, the raw, still-encoded
            // data is kept and only an error is logged.
            data = URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            DebugLog.Logger.error("SchemeParser, bad data in " + url);
        }
        return new Result(rest.substring(0, slash), data);
    }
}
