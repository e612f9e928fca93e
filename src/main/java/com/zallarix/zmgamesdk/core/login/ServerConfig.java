/*
 * Keeps the account type and user name copied from a LoginInfo, creatable only through
 * fromLoginInfo, and exposes the name as a one-element list.
 */
package com.zallarix.zmgamesdk.core.login;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {

    private int accountType;
    private String userName;

    static ServerConfig fromLoginInfo(LoginInfo loginInfo) {
        return new ServerConfig(loginInfo.accountType, loginInfo.userName);
    }

    private ServerConfig(int accountType, String userName) {
        this.accountType = accountType;
        this.userName = userName;
    }

    /**
     * A userName beginning with "$" counts as a placeholder; a null userName never does.
     */
    public boolean isPlaceholder() {
        return userName != null && userName.startsWith("$");
    }

    @NonNull
    public List<String> accountList() {
        List<String> accountList = new ArrayList<>();
        // The list always holds exactly one entry, which is null when userName is null.
        accountList.add(userName);
        return accountList;
    }
}
