/*
 * Holds one int code, fixed at construction by subclasses or package classes.
 */
package com.zallarix.zmgamesdk.core.task;

public class CodeHolder {

    private int code = 0;

    protected CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
