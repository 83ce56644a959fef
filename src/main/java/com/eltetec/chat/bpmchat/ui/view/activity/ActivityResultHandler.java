/*
 * Two-step result handler: accept claims a request code, then handle processes it.
 */
package com.eltetec.chat.bpmchat.ui.view.activity;

import android.content.Intent;

public interface ActivityResultHandler {

	public boolean accept(int requestCode, Intent data);
	public boolean handle(int requestCode, Intent data);
}
