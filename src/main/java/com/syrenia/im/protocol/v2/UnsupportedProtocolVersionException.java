/*
 * A ProtocolException subtype that lets callers tell an unsupported protocol version apart from
 * other protocol errors; each of its four constructors passes the message and cause straight to
 * the superclass.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;

public class UnsupportedProtocolVersionException extends ProtocolException {
    public UnsupportedProtocolVersionException() {
    }

    public UnsupportedProtocolVersionException(String message) {
        super(message);
    }

    public UnsupportedProtocolVersionException(String message,Throwable cause){
        super(message, cause);
    }

    public UnsupportedProtocolVersionException(Throwable cause){
        super(cause);
    }
}
