/*
 * Text view that registers itself as an activity result handler when its context is an
 * ActivityResultObservable, then declines every result.
 */
package com.eltetec.chat.bpmchat.ui.view;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultHandler;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultObservable;

public class DetailMgrView extends TextView implements ActivityResultHandler {

	public DetailMgrView(Context context) {
		super(context);
		
		if (context instanceof ActivityResultObservable) {
			ActivityResultObservable observable = (ActivityResultObservable)context;
			observable.addResultHandler(this);
		}
	}
	
	@Override
	public boolean accept(int requestCode, Intent data) {
		// Returning false makes EditViewActivity's dispatch loop skip this view, so its handle is
		// never called from there.
		return false;
	}

	@Override
	public boolean handle(int requestCode, Intent data) {
		return false;
	}
}
