/*
 * Shares one or more local image files into the app's own chat. After checking that the body is a
 * non-empty String[] of paths, it opens a full-screen contact picker. Once a contact is chosen, it
 * builds one file message per image through the application's message service and sends it. Type 0
 * contacts get every existing file followed by a single toast. Type 1 targets need a component id
 * starting with "groupchat." or "task.", and task messages also carry the chosen name; in that
 * branch each image is sent and toasted on its own.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.ShareBuilder;

import java.io.File;

public class Img2GxchatBuilder extends ShareBuilder{
	
	@Override
	protected void handle(final Activity activity, final Object bodyObj) {
		// A null or non-array body ends the share without any feedback to the user.
		if (bodyObj == null || !(bodyObj instanceof String[])) {
			return;
		}
		final String[] imgPaths = (String[]) bodyObj;
		if (imgPaths.length == 0) {
			return;
		}
		final EltetecApplication application = ((EltetecApplication) activity
				.getApplication());
		// The picker callback runs later, so the paths and application are captured as finals, and
		// nothing is sent if the dialog hands back null.
		new CreateChatDialog(activity, new CreateChatDialog.OnChatCreate() {
			@Override
			public void create(ChooseContact chooseContact) {
				if (chooseContact == null) {
					return;
				}
				switch (chooseContact.getType()) {
				case 0:// 联系人聊天
					// One try wraps the whole loop, so an exception on any image stops the
					// remaining images and also skips the toast.
					try {
						for (int i = 0; i < imgPaths.length; i++) {
							String imgPath = imgPaths[i];
							// Missing paths are skipped, so for paths [a, missing, b] two messages
							// are sent and one toast appears; the toast still shows even when no
							// path exists.
							if (!(new File(imgPath)).exists())
								continue;
							File file = new File(imgPath);
							Message defaultFileMsg = application.getMessageService()
									.getDefaultFileMessage("图片",
											chooseContact.getType(),
											new PeerId(chooseContact.getId(), chooseContact.getComponentId()),
											file, FileUtils.getMimeType(file));
							application.getMessageService()
									.sendFileMessage(defaultFileMsg, file.getAbsolutePath());
						}
						ToastUtil.showToast(activity, 0,
								activity.getResources().getString(R.string.share));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:// 群聊 || 任务
					// An empty component id, or one matching neither prefix below, sends nothing
					// and shows no toast; contact types other than 0 and 1 reach no case at all.
					if (!TextUtils.isEmpty(chooseContact.getComponentId())) {
						for (int i = 0; i < imgPaths.length; i++) {
							String imgPath = imgPaths[i];
							File file = new File(imgPath);
							// Here each image has its own try, so a failing file is printed and
							// the loop moves on; paths are not checked for existence in this
							// branch.
							try {
								Message defaultFileMsg = application.getMessageService()
										.getDefaultFileMessage("图片",
												chooseContact.getType(),
												new PeerId(chooseContact.getId(), chooseContact.getComponentId()),
												file, FileUtils.getMimeType(file));
								if (chooseContact.getComponentId().startsWith("groupchat.")) {
									application.getMessageService()
											.sendFileMessage(defaultFileMsg, file.getAbsolutePath());
									ToastUtil.showToast(activity,
											0,
											activity.getResources().getString(R.string.share));
								} else if (chooseContact.getComponentId().startsWith("task.")) {
									// Task targets differ only by string attribute 10, which is
									// set to the chosen name before sending.
									defaultFileMsg.setStringAttribute(
											10,
											chooseContact.getName());
									application.getMessageService()
											.sendFileMessage(defaultFileMsg, file.getAbsolutePath());
									ToastUtil.showToast(activity,
											0,
											activity.getResources().getString(R.string.share));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		}).showInFullScreen();
	}

}
