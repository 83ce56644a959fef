/*
 * Renders an outgoing message of business type 4 and is the sent counterpart of
 * NoticeChatReceivedCloseMessageViewTemplate. Its handler extends
 * AbstractExtendSentTextMessageViewHandler and overrides only two hooks: the message icon, set to
 * the notice drawable, and the body, taken from the base class's static getBody. It supplies no
 * sender name or avatar hooks.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class NoticeChatSentCloseMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractExtendSentTextMessageViewHandler(adapter) {

			@Override
			protected Drawable getMessageIcon(ImMessage message, int position, ChatMessageAdapter adapter) {
				return adapter.getActivity().getResources().getDrawable(R.drawable.notice);
			}

			@Override
			protected String getMessageBody(ImMessage message, int position, ChatMessageAdapter adapter) {
				return AbstractExtendSentTextMessageViewHandler.getBody(message, position, adapter);
			}
		};
	}

	private static final int accept_businesstype = 4;

	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		// Negating isMsgReceive keeps this template disjoint from the received one for the same
		// business type.
		return !message.isMsgReceive() && message.getMsgBusinessType() == accept_businesstype;

	}

}
