/*
 * Thrown from PooledJob.execute to make JobWorker mark the job as errored in JobStore and stop
 * running it.
 */
package com.bradatro.platform.job;

public class FatalJobException extends Exception{

    public FatalJobException() {
    }

    public FatalJobException(String detailMessage) {
        super(detailMessage);

    }

    public FatalJobException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public FatalJobException(Throwable throwable) {
        super(throwable);

    }
}
