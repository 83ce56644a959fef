/*
 * Checked exception for app errors, with message, cause, and message-plus-cause constructors that
 * pass straight to Exception.
 */
package com.bradatro.oa.exception;

/**
 * OA异常
 */
public class OaException extends Exception{

    public OaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OaException(String detailMessage) {
        super(detailMessage);
    }

    public OaException(Throwable throwable) {
        super(throwable);
    }
}
