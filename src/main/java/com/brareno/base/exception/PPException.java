/*
 * Carries an integer result code beside the message and optional cause. PPTask uses -1 for any
 * failure that is not already a PPException.
 */
package com.brareno.base.exception;

/**
 * A failure reported to a callback, with the SDK's result code.
 */
public class PPException extends Exception {

    private final int code;

    public PPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public PPException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
