/*
 * Checked error for a call that got no answer in time; it always carries both the message and the
 * underlying cause.
 */
package com.syrenia.im.client;

/**
 * No answer came within the packet response timeout.
 */
public class ConnectionTimeoutException extends ImException
{
    public ConnectionTimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
