/*
 * Callback pair through which cardDecode reports a recognition result or its failure.
 */
package com.eltetec.services.bcrservice;

public interface BCRCloudBack {
	public void success(BCRCloudResultInfo bcrCloudResultInfo);
	public void fail(Throwable t);
}
