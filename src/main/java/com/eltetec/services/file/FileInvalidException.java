package com.eltetec.services.file;

/**
 * Exception to indicate that File is invalid
 */
public class FileInvalidException extends Exception {

    /**
     * default constructor
     */
    public FileInvalidException() {
    }

    /**
     * 构建一个Exception
     * 
     * @param msg
     */
    public FileInvalidException(String msg) {
        // Keeps the message for callers that report why the file was rejected.
        super(msg);
    }

    /**
     * 构建一个Exception
     * 
     * @param msg
     * @param throwable
     */
    public FileInvalidException(String msg, Throwable throwable) {
        // Wraps the underlying failure so its cause is kept alongside the message.
        super(msg, throwable);
    }

    /**
     * 构建一个Exception
     * 
     * @param throwable
     */
    public FileInvalidException(Throwable throwable) {
        // The message comes from the cause, as Exception defines it.
        super(throwable);
    }
}
