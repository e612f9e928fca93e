/*
 * Builds a query string from explicit key-value pairs merged with the inherited params, ordered by
 * key. Spaces in the pairs become underscores, and each value is URL-encoded as UTF-8. token and
 * prefix are held for subclasses to use.
 */
package com.zallarix.net.packet;

import com.zallarix.collection2.HashList;
import com.zallarix.collection2.KeyComparator;

import java.net.URLEncoder;

/**
 * Base class for packets built as sorted key-value query strings
 *
 */

public abstract class SortedParamPacket extends BasePacket {
    protected String prefix;
    protected String token = "";

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }


    @Override
    protected String toSafeString(Object value) {
        String s = "";

        if (null == value) {
            s = "";
        } else {
            s = value.toString();
            if (null == s) {
                s = "";
            } else {
                s = s.replace(" ", "_");
            }
        }
        return s;
    }

    /**
     * Build sorted, URL-encoded query string
     *
     * @param args List of key-value pair in format [p1,v1,p2,v2,....,pN,vN]
     */
    protected String buildSortedQuery(Object... args) {
        // args must have an even length; an odd count makes val[i + 1] overflow the array.
        String[] val = new String[args.length];
        for (int i = 0; i < args.length; ++i) {
            val[i] = toSafeString(args[i]);
        }

        HashList<String, String> sorted = new HashList<>();
        for (int i = 0; i < val.length; i += 2) {
            sorted.put(val[i], val[i + 1]);
        }
        // The inherited params are merged after the explicit pairs, without the space replacement.
        for (int i = 0; i < this.params.size(); ++i) {
            sorted.put(this.params.getKeyByPosition(i), this.params.getByPosition(i));
        }
        // Keys are ordered by UTF-16 code units, so uppercase sorts before lowercase. For example,
        // ("b", "x y", "A", "1") becomes "A=1&b=x_y".
        sorted.sort(new KeyComparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        String data = "";

        for (int i = 0; i < sorted.size(); ++i) {
            if (i != 0) {
                data += "&";
            }
            String k = sorted.getKeyByPosition(i);
            String v = sorted.getByPosition(i);
            try {
                // Only values are encoded; keys go out as they stand. For example, "a+b" becomes
                // "a%2Bb".
                v = URLEncoder.encode(v, "utf-8");
            } catch (Exception e) {
                // pass
            }
            data += k + "=" + v;
        }

        return data;
    }
}
