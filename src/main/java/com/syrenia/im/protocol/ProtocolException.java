/*
 * Checked exception thrown by the packet encode and decode methods. Its constructors only forward
 * a message and cause to Exception, and it is not a subclass of ImException.
 */
package com.syrenia.im.protocol;

/**
 * A packet that cannot be encoded or decoded.
 */
public class ProtocolException extends Exception {

    public ProtocolException() {
        super();
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
