/*
 * Finds connection settings for a user by querying each configured host in turn and keeping the
 * first parsed result. Endpoints from a successful result are saved to local storage as a
 * newline-separated list. When there is no result, or it lists no endpoints, the last saved list
 * is loaded instead. Callers read the result and the addresses through the getters, and
 * needsResolve reports when both are missing.
 */
package com.zallarix.zmgamesdk.core.login;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class NsResolver implements CollectionUtils.Resolvable {

    private ConnectConfig result = null;
    private List<NsAddress> backupAddresses = null;

    private NsResolver() {}

    @Override
    public boolean needsResolve() {
        // True only when no host answered with a config and no addresses were resolved or loaded
        // either.
        return result == null && CollectionUtils.isEmpty(backupAddresses);
    }

    ConnectConfig getResult() {
        return result;
    }

    List<NsAddress> getBackupAddresses() {
        return backupAddresses;
    }

    public static NsResolver resolve(String userName) {
        NsResolver resolver = new NsResolver();

        LoginResponseParser resolveHelper = new LoginResponseParser(userName);
        ConnectConfig result = null;
        for (String url : UrlConfig.getHosts()) {
            String haproxyUrl = resolveHelper.buildCheckUrl(url);
            // An exception while fetching or parsing skips to the next host without logging. A
            // completed fetch is logged with the helper's error text whether or not it parsed, and
            // only a non-null config stops the loop.
            try {
                String json = resolveHelper.resolveHost(haproxyUrl);
                result = resolveHelper.parseResponse(json);
            } catch (Exception e) {
                continue;
            }
            Logger.warn("login: pingUrl, result: %s", resolveHelper.getError());
            if (result != null) {
                resolver.result = result;
                break;
            }
        }

        List<NsAddress> addresses = null;
        if (resolver.result != null) {
            addresses = resolver.result.getEndpoints();
            if (!CollectionUtils.isEmpty(addresses)) {
                saveBackup(addresses);
            }
        }
        // Freshly resolved endpoints take priority, and the saved list is used only when they are
        // absent or empty.
        resolver.backupAddresses = CollectionUtils.isEmpty(addresses) ? loadBackup() : addresses;
        return resolver;
    }

    private static void saveBackup(List<NsAddress> addresses) {
        MapFile storage = SDKCore.getInstance().getLocalStorage();
        List<String> strings = new ArrayList<>();
        for (NsAddress address : addresses) {
            // Only the combined address text, such as "host:80", is stored for each endpoint.
            strings.add(address.address);
        }
        storage.putAndSave("BACK_UP_NS_ADDRESS", TextUtils.join("\n", strings));
    }

    private static List<NsAddress> loadBackup() {
        MapFile storage = SDKCore.getInstance().getLocalStorage();
        List<NsAddress> addresses = new ArrayList<>();
        String s = storage.get("BACK_UP_NS_ADDRESS");
        if (!TextUtils.isEmpty(s)) {
            // Lines are parsed without port splitting, so each loaded entry keeps the whole line
            // as its address while host stays null and port stays 0.
            addresses = NsAddress.parseAddresses(s.split("\n"), false);
        }
        return addresses;
    }


    static class NsAddress {
        String host = null;
        int port = 0;
        String address = null;

        NsAddress(String address) {
            this.address = address;
        }

        NsAddress(String host, int port) {
            // The host is trimmed before the address is built, so " host " with port 80 gives the
            // address "host:80".
            this.host = host.trim();
            this.port = port;
            this.address = this.host + ":" + Integer.toString(this.port);
        }

        @Override
        public String toString() {
            return address;
        }

        /**
         * Without a port, any non-empty line becomes an address after trimming. With a port, the
         * line must split on ':' into exactly two parts: "host:80" gives host "host", port 80 and
         * address "host:80", while "a:b:c" or a non-numeric port yields null.
         */
        public static NsAddress parseAddress(String line, boolean hasPort) {
            NsAddress result = null;
            if (!hasPort) {
                if (!TextUtils.isEmpty(line)) {
                    result = new NsAddress(line.trim());
                }
            } else {
                try {
                    String[] splits = line.split(":");
                    if (splits.length == 2) {
                        String host = splits[0].trim().replaceAll("\t", "");
                        int port = Integer.parseInt(splits[1]);
                        result = new NsAddress(host, port);
                    }
                } catch (Exception ignore) {
                }
            }
            return result;
        }

        /**
         * Returns null rather than an empty list when the lines are empty or none of them parses,
         * and lines that fail to parse are skipped.
         */
        public static List<NsAddress> parseAddresses(String[] lines, boolean hasPort) {
            List<NsAddress> result = null;
            if (!CollectionUtils.isEmpty(lines)) {
                for (String line : lines) {
                    NsAddress address = parseAddress(line, hasPort);
                    if (address != null) {
                        if (result == null) {
                            result = new LinkedList<>();
                        }
                        result.add(address);
                    }
                }
            }
            return result;
        }

    }

}
