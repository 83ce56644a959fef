/*
 * Declares two connection callbacks; AbstractPoolJobExecutor uses onConnected to queue its pending
 * tasks.
 */
package com.eltetec.services.job;

/**
 * A job executor that wants to hear when the IM connection comes up or goes down.
 */
public interface ConnectionAware {
    void onConnected();

    void onClosed();
}
