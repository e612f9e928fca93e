/*
 * Checked exception that carries only a caller-supplied message and adds no fields.
 */
package com.zallarix.zmgamesdk.exception;

public class ZMNotInitException extends Exception{
    public ZMNotInitException(String message) {
        super(message);
    }

}
