/*
 * The contract JobPool needs from a job: state passes through maps, and execute's two exceptions
 * mean retry after reconnect or permanent failure.
 */
package com.bradatro.platform.job;

import android.content.Context;

import java.util.Map;

public interface PooledJob {
    long getId();
    void setId(long id);
    void saveState(Map<String, Object> state);
    void restoreState(Map<String, Object> state);
    void setApplicationContext(Context applicationContext);
    void execute() throws FatalJobException, ConnectionBrokenException;
    boolean isComplete();
}
