/*
 * Lifecycle states of a job, saved by name in JobItem's state column.
 */
package com.bradatro.platform.job.store;

/**
 * Job items state
 */
public enum JobItemState {
	Working,
	Completed,
	Canceled,
	Error
}
