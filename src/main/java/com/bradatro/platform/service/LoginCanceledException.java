/*
 * Checked exception for a login the user cancelled; it has the four usual constructors for message
 * and cause.
 */
package com.bradatro.platform.service;

public class LoginCanceledException
    extends Exception
{
    public LoginCanceledException()
    {
        super();
    }

    public LoginCanceledException(String message)
    {
        super(message);
    }

    public LoginCanceledException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LoginCanceledException(Throwable cause)
    {
        super(cause);
    }
}
