/*
 * ImException subtype that connect throws when the server's handshake reply reports version 0; its
 * constructors pass message and cause straight to ImException.
 */
package com.syrenia.im.client;

public class IncompatibleProtocolException extends ImException
{
    public IncompatibleProtocolException()
    {
    }

    public IncompatibleProtocolException(String message)
    {
        super(message);
    }

    public IncompatibleProtocolException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IncompatibleProtocolException(Throwable cause)
    {
        super(cause);
    }
}
