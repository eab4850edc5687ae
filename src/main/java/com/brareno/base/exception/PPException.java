/*
 * Checked exception raised by the SDK's tasks and token lookup, optionally wrapping the underlying
 * cause.
 */
package com.brareno.base.exception;

public class PPException extends Exception {
    public PPException(String message) {
        super(message);
    }

    public PPException(String message, Throwable cause) {
        super(message, cause);
    }
}
