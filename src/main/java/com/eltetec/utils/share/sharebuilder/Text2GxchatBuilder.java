/*
 * Sends shared plain text into the app's chat. It opens the full-screen contact picker and, once a
 * choice is made, builds a text message with the message service. Type 0 contacts get the message
 * directly. Type 1 targets need a component id starting with "groupchat." or "task.", and task
 * messages are also tagged with the target's name. Each successful send is followed by a share
 * toast.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.ShareBuilder;

public class Text2GxchatBuilder extends ShareBuilder {
	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		if(bodyObj == null){
			return;
		}
		// Callers must pass a String; any other type fails this cast with ClassCastException
		// before the dialog opens.
		final String body = (String)bodyObj;
		final EltetecApplication application = ((EltetecApplication)activity.getApplication());
        new CreateChatDialog(activity, new CreateChatDialog.OnChatCreate() {

			@Override
			public void create(ChooseContact chooseContact) {
				if(chooseContact == null){
					return;
				}
				
				switch (chooseContact.getType()) {
				case 0:// 联系人聊天
					// Contact messages use fixed arguments 0 and 0 with the contact's id; the
					// chosen component id is not used here.
					Message defaultMessage = application.getMessageService().getDefaultMessage(body, 0, 0, new PeerId(chooseContact.getId(), ""));
					application.getMessageService().sendMessage(defaultMessage);
					ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.share));
					break;
				case 1:// 群聊 || 任务
					if(!TextUtils.isEmpty(chooseContact.getComponentId()) ){
						// The message is built with type 1 and the chosen component id before the
						// prefix is tested; if neither prefix matches, it is dropped without a
						// toast.
						Message defaultGroupMessage = application.getMessageService().getDefaultMessage(body, 1, 0, new PeerId(chooseContact.getId(), chooseContact.getComponentId()));
						// This is a prefix match against "groupchat.", as in the image builder,
						// so group ids with a suffix are sent too.
						if(chooseContact.getComponentId().startsWith("groupchat.")){
							application.getMessageService().sendMessage(defaultGroupMessage);
							ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.share));
						}else if(chooseContact.getComponentId().startsWith("task.")){
							// Task messages carry string attribute 10, set to the chosen name.
							defaultGroupMessage.setStringAttribute(10, chooseContact.getName());
							application.getMessageService().sendMessage(defaultGroupMessage);
							ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.share));
						}
					}
					// Contact types other than 0 and 1 match no case, so nothing is sent.
					break;
				}
			}
		}).showInFullScreen();
	}
}
