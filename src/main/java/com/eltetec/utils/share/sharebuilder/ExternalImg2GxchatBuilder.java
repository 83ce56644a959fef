/*
 * Handles an image path handed in from outside the app. It opens a full-screen CreateChatDialog
 * offering chat, freetip and zone, then acts on the target the user picks. Chat sends the file as
 * an IM file message through the application's message service. Freetip and zone wrap the path in
 * a one-element String array and forward it to the img_2_gx_freetip and img_2_gx_zone builders.
 * The branches that send or forward also finish the activity, which closes the calling screen.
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
import com.eltetec.utils.share.ShareTarget;
import com.eltetec.utils.share.ShareType;

import java.io.File;

public class ExternalImg2GxchatBuilder extends ShareBuilder {

	@Override
	protected void handle(final Activity activity, final Object object) {
		if (object != null) {
			// The payload must be a path string. It is final so the dialog callback can capture
			// it, and the file's existence is checked before the dialog is shown.
			final String imgPath = (String) object;
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				final EltetecApplication application = (EltetecApplication) activity.getApplication();
				new CreateChatDialog(activity,
						new CreateChatDialog.OnChatCreate() {
							@Override
							public void create(ChooseContact contact) {
								// A null contact means nothing was chosen, so the callback returns
								// without sending or finishing.
								if(contact==null)
									return ;
								switch (contact.getShareTarget()) {
								case chat:
									// A type 0 contact is sent directly. A type 1 contact needs a
									// component id and is routed by that id's prefix. Other types
									// do nothing.
									switch(contact.getType()){
								    case 0 :
										try {
												File tosendfile = new File(imgPath);
												Message stemmessage = 
													application.getMessageService() .getDefaultFileMessage(
													"图片", contact.getType(), 
													new PeerId(contact.getId(),contact.getComponentId()), tosendfile, 
													FileUtils.getMimeType(tosendfile));
												application.getMessageService().sendFileMessage(stemmessage, 
													tosendfile.getAbsolutePath());
												ToastUtil.showToast(activity, Toast.LENGTH_SHORT, 
														activity.getResources().getString(R.string.share));
											} catch (Exception e) {
												 e.printStackTrace();
											}finally{
												// Finishing in finally closes the activity even when
												// building or sending the message throws.
												if(activity!=null)
													activity.finish();									
											}
										break;
									case 1 :
										// An empty component id skips the whole branch, so nothing
										// is sent and the activity is not finished. A component id
										// that starts with neither prefix builds a message that is
										// never sent, but the activity is still finished.
										if(!TextUtils.isEmpty(contact.getComponentId())){
											File tosendfile = new File(imgPath);
											try {
												Message stemmessage =application.getMessageService() .getDefaultFileMessage(
													"图片", contact.getType(), 
													new PeerId(contact.getId(),contact.getComponentId()), tosendfile, 
													FileUtils.getMimeType(tosendfile));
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
											} catch (Exception e) {
												e.printStackTrace();
											}finally{
												if(activity!=null)
													activity.finish();												
											}
										}

									}
									break;
								case freetip:
									// The freetip and zone builders expect a String array, so the
									// single path is wrapped. Img2GxZoneBuilder ignores any
									// payload that is not a String[].
									ShareBuilder.share(ShareType.img_2_gx_freetip, activity, new String[]{imgPath});
									if(activity!=null)
										activity.finish();
									break;
								case zone:
									ShareBuilder.share(ShareType.img_2_gx_zone, activity, new String[]{imgPath});
									if(activity!=null)
										activity.finish();
									break;
								}

							}

						}, new ShareTarget[]{ShareTarget.chat, ShareTarget.freetip, ShareTarget.zone}).showInFullScreen();
			}
		}
	}

}
