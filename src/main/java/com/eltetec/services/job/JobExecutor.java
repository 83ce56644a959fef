/*
 * Sets the lifecycle of a background job: initialize hands over the application, and start, which
 * relies on it, begins the work.
 */
package com.eltetec.services.job;

import com.eltetec.services.connectservice.EltetecApplication;

/**
 * Runs one kind of background job; JobManager initializes and starts each once.
 */
public interface JobExecutor {
    void initialize(EltetecApplication application);

    void start();
}
