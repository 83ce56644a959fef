/*
 * Blocking work whose returned string or thrown exception DefaultHttpInvoke passes to a callback.
 */
package com.eltetec.utils.invoke.http;

public interface DoInBackground {

	public String doInvoke() throws Exception;

}
