/*
 * Unchecked exception for task failures; its four constructors hand message and cause straight to
 * RuntimeException, so no throws clause is needed.
 */
package com.eltetec.services.job;

public class TaskExecutionException extends RuntimeException {
    public TaskExecutionException() {
    }

    public TaskExecutionException(String detailMessage) {
        super(detailMessage);
    }

    public TaskExecutionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TaskExecutionException(Throwable throwable) {
        super(throwable);
    }
}
