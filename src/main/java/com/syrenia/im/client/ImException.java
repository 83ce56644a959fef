/*
 * Root checked exception of the client layer. Its four constructors only forward a message and/or
 * a cause to Exception, so every subclass can use either form.
 */
package com.syrenia.im.client;

/**
 * Failure of the old client's IM connection or of a call made through it.
 */
public class ImException extends Exception
{
    public ImException()
    {
    }

    public ImException(String message)
    {
        super(message);
    }

    public ImException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ImException(Throwable cause)
    {
        super(cause);
    }
}
