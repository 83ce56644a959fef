/*
 * Thrown from PooledJob.execute to make JobWorker wait for the connection again and then rerun the
 * job from the start.
 */
package com.bradatro.platform.job;

public class ConnectionBrokenException extends Exception {

    public ConnectionBrokenException() {
    }

    public ConnectionBrokenException(String detailMessage) {
        super(detailMessage);

    }

    public ConnectionBrokenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);

    }

    public ConnectionBrokenException(Throwable throwable) {
        super(throwable);

    }
}
