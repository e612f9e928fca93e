package com.zallarix.zmgamesdk.core.login;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {

    private int port;
    private String host;

    static ServerConfig fromLoginInfo(LoginInfo loginInfo) {
        return new ServerConfig(loginInfo.accountType, loginInfo.userName);
    }

    private ServerConfig(int accountType, String userName) {
        this.port = accountType;
        this.host = userName;
    }

    /**
     * A host beginning with "$" counts as a placeholder; a null host never does.
     */
    public boolean isPlaceholder() {
        return host != null && host.startsWith("$");
    }

    @NonNull
    public List<String> hostList() {
        List<String> hostList = new ArrayList<>();
        hostList.add(host);
        return hostList;
    }
}
