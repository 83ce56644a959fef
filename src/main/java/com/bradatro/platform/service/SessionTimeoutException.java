/*
 * Checked exception for an expired session; its constructors pass the message and cause straight
 * to Exception.
 */
package com.bradatro.platform.service;

public class SessionTimeoutException
    extends Exception
{
    public SessionTimeoutException()
    {
        super();
    }

    public SessionTimeoutException(String message)
    {
        super(message);
    }

    public SessionTimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SessionTimeoutException(Throwable cause)
    {
        super(cause);
    }
}
