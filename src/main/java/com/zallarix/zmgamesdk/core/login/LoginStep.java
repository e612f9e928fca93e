/*
 * Base for one stage of login; its done flag starts false and can only be set, and isFinal
 * defaults to true.
 */
package com.zallarix.zmgamesdk.core.login;

abstract class LoginStep {
    private boolean done = false;

    boolean isDone() {
        return done;
    }

    void markDone() {
        done = true;
    }

    boolean isFinal() {
        return true;
    }

    abstract void execute();
    abstract boolean prepare(LoginInfo loginInfo);

    abstract int finish();

    abstract void cleanup();
}
