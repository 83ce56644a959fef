/*
 * Receives the stored error, or a cancel exception, when an invoke task fails.
 */
package com.eltetec.utils.invoke;

public interface FailureCallback {
	public void onFailure(Throwable t);
}
