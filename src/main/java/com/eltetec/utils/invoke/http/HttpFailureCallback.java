/*
 * Receives, on the main thread, the exception thrown by the background work.
 */
package com.eltetec.utils.invoke.http;

public interface HttpFailureCallback {

	public void onFailure(Exception e);

}
