/*
 * Callback pair reporting success or failure for a record identified by a boxed Long id.
 */
package com.eltetec.functions.recordtime;

public interface RecordTimeFileListener {
	public void finish(Long recordID);
	public void fial(Long recordID);
}
