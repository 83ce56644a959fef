/*
 * ImException that carries the AuthenticateFailed packet behind a failed login, so callers can
 * read the server's reason from getFailurePacket. login throws it for most failure reasons; every
 * constructor stores the packet it is given.
 */
package com.syrenia.im.client;

import com.syrenia.im.protocol.packet.AuthenticateFailed;

public class LoginFailedException extends ImException
{
    private AuthenticateFailed failurePacket;

    public AuthenticateFailed getFailurePacket()
    {
        return failurePacket;
    }

    /**
     * Sets neither a message nor a cause, only the packet.
     */
    public LoginFailedException(AuthenticateFailed failurePacket)
    {
        this.failurePacket = failurePacket;
    }

    public LoginFailedException(String message, AuthenticateFailed failurePacket)
    {
        super(message);
        this.failurePacket = failurePacket;
    }

    public LoginFailedException(String message, Throwable cause, AuthenticateFailed failurePacket)
    {
        super(message, cause);
        this.failurePacket = failurePacket;
    }

    public LoginFailedException(Throwable cause, AuthenticateFailed failurePacket)
    {
        super(cause);
        this.failurePacket = failurePacket;
    }
}
