/*
 * A checked exception that holds only a message.
 */
package com.brareno.base.exception;

/**
 * Something the host app must set up (a manifest meta-data, a resource) is missing.
 */
public class PPInitException extends Exception {

    public PPInitException(String message) {
        super(message);
    }
}
