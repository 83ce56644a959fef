/*
 * Checked exception for failed task and notification service calls, carrying a message and
 * optionally the underlying cause.
 */
package com.bradatro.oa.im.imtask;

/**
 * 任务、通知服务调用失败
 */
public class TaskException extends Exception {

	public TaskException(String message) {
		super(message);
	}

	public TaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
