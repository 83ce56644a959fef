/*
 * Single-method callback that tells an implementer to refresh its priority display.
 */
package com.eltetec.functions.recordtime;

public interface PriorityListener {
	public void refreshPriorityUI();
}
