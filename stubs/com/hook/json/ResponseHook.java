package com.hook.json;

/**
 * Stand-in for an outside hook library that no registry serves. The login lookup hands it every
 * check_login reply; with no hook installed there is nothing to do with it.
 */
public final class ResponseHook {

    private ResponseHook() {
    }

    public static void handle(String response) {
    }
}
