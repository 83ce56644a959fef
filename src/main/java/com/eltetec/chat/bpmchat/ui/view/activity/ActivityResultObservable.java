/*
 * Registry that lets views sign up for an activity's returned results.
 */
package com.eltetec.chat.bpmchat.ui.view.activity;

public interface ActivityResultObservable {
	
	public void addResultHandler(ActivityResultHandler resultHandler);

	public void removeResultHandler(ActivityResultHandler resultHandler);
}
