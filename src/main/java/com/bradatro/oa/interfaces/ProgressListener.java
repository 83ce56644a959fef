package com.bradatro.oa.interfaces;

/**
 * Receives progress updates during a transfer.
 */
public interface ProgressListener {

	/**
	 * 传输百分比
	 * @param percent
	 */
	public void transferred(int percent);
	
}
