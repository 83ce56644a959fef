/*
 * Declares a checked exception whose four constructors pass an optional message and an optional
 * cause unchanged to Exception's matching constructors.
 */
package com.eltetec.db;

public class PersistException extends Exception {
    public PersistException() {
        super();
    }

    public PersistException(String detailMessage) {
        super(detailMessage);
    }

    public PersistException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PersistException(Throwable throwable) {
        super(throwable);
    }
}
