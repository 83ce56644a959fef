package cn.pelmero.net.impl;

/**
 * Unchecked failure of the socket under a session; a write that throws it closes the session.
 */
public class NetException extends RuntimeException {

    public NetException(String message, Throwable cause) {
        super(message, cause);
    }
}
