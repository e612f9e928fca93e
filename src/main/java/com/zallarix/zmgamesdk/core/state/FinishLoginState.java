/*
 * The login-finished state: id 3, shown by toString as FinishLoginState(3).
 */
package com.zallarix.zmgamesdk.core.state;

/**
 * State 3: login finished.
 */
public class FinishLoginState extends State {
    public FinishLoginState() {
        super(3, "FinishLoginState");
    }
}
