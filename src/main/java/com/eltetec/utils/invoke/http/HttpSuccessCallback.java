/*
 * Receives, on the main thread, the string returned by the background work, which may be null.
 */
package com.eltetec.utils.invoke.http;

public interface HttpSuccessCallback {

	public void onSuccess(String ret);

}
