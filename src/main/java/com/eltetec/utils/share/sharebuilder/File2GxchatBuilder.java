/*
 * Sends a local file as an IM file message to a contact chosen in CreateChatDialog. The path must
 * point at an existing file before the dialog opens. The selection callback builds a default file
 * message from the application's message service, sends it by absolute path, and shows a toast.
 * This builder passes no target list to the dialog and does not finish the activity.
 */
package com.eltetec.utils.share.sharebuilder;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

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

public class File2GxchatBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, final Object object) {
		if (object != null) {
			final String filePath = (String) object;
			File fileInfo = new File(filePath);
			if (fileInfo.exists()) {
				final EltetecApplication application = (EltetecApplication) activity.getApplication();
				new CreateChatDialog(activity,new CreateChatDialog.OnChatCreate() {
									@Override
									public void create(ChooseContact contact) {
										if(contact==null)
											return ;
										// Type 0 goes straight to the peer identified by id and
										// component id. Type 1 needs a non-empty component id and
										// is sent only when that id starts with "groupchat." or
										// "task.". Any other type does nothing.
										switch(contact.getType()){
										    case 0 :
											   try {
													File tosendfile = new File(filePath);
													Message stemmessage = application.getMessageService() .getDefaultFileMessage(
														"文件", contact.getType(), 
														new PeerId(contact.getId(),contact.getComponentId()), tosendfile, 
														FileUtils.getMimeType(tosendfile));
													application.getMessageService().sendFileMessage(stemmessage, 
														tosendfile.getAbsolutePath());
													ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.share));
													} catch (Exception e) {
														e.printStackTrace();
														}
												break;
											case 1 :
												if(!TextUtils.isEmpty(contact.getComponentId())){
													File tosendfile = new File(filePath);
													try {
														Message stemmessage =application.getMessageService() .getDefaultFileMessage(
															"文件", contact.getType(), 
															new PeerId(contact.getId(),contact.getComponentId()), 
															tosendfile, FileUtils.getMimeType(tosendfile));
														if(contact.getComponentId().startsWith("groupchat.")) {
															application.getMessageService() .sendFileMessage(stemmessage, 
																tosendfile.getAbsolutePath());										
															ToastUtil.showToast(activity, Toast.LENGTH_SHORT, 
																activity.getResources().getString(R.string.share));
														} else if(contact.getComponentId().startsWith("task.")) {
															// attribute 10 carries the task name
															stemmessage.setStringAttribute(10, contact.getName());
															application.getMessageService() .sendFileMessage(stemmessage, 
																tosendfile.getAbsolutePath());										
															ToastUtil.showToast(activity, Toast.LENGTH_SHORT, 
																activity.getResources().getString(R.string.share));
														}
														} 
													catch (Exception e) {
														e.printStackTrace();
														}

													}
									}					
								}

								}).showInFullScreen();
							}

					}

	}

}
