/*
 * Contract for an object that owns one message row's view: it binds or rebinds an ImMessage at a
 * list position together with the adapter, exposes its View, and has a destroy hook.
 */
package com.bradatro.oa.im.imwedgit;

import android.view.View;

import com.bradatro.oa.im.improvider.ImMessage;

public interface MessageViewHandler {

	void bindMessage(ImMessage msg, int position, ChatMessageAdapter mMessageAdapter);

	void destroy();

	View getView();
	
    void rebindMessage(ImMessage msg, int position, ChatMessageAdapter mMessageAdapter);
}
