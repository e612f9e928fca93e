package com.zallarix.zmgamesdk.core.state;

/**
 * State 1: connected, logging in.
 */
public class LoginState extends State {
    public LoginState() {
        super(1, "LoginState");
    }
}
