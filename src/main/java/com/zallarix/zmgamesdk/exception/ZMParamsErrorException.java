/*
 * Checked exception that carries only a caller-supplied message and adds no fields.
 */
package com.zallarix.zmgamesdk.exception;

public class ZMParamsErrorException extends Exception{
    public ZMParamsErrorException(String message) {
        super(message);
    }

}
