/*
 * Turns a finished sign-in into an IM file message for the CT flow. startSign opens SignActivity
 * in CtSign mode, passing along a bundle that carries the CT data. When signing ends, finishSign
 * reads the CtExecutes from that bundle. If handle users are present, it first asks the user to
 * choose one in a dialog. It then has sendSignMsg attach the sign picture and the sign fields and
 * send the message.
 */
package com.eltetec.functions.sign.builder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtChoiceHandleUserIdDialog;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.HandleUser;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.SignActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;

import java.io.File;

import org.json.JSONObject;

public class CtSignInBuilder extends SignInBuilder {

	/**
	 * These are the bundle keys. CT_EXECUTES holds a serialized CtExecutes. The other three are
	 * read as strings in sendSignMsg, and INSTANCE_ID becomes the message's peer address.
	 */
	public static final String CT_EXECUTES = "CT_EXECUTES", FUNCTION_ID = "FUNCTION_ID", FIELD_ID = "FIELD_ID",
			INSTANCE_ID = "INSTANCE_ID";

	public CtSignInBuilder() {
		super();
	}

	public void startSign(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, SignActivity.class);
		// With a null bundle nothing is started, because finishing the sign later needs the
		// bundle's keys.
		if (bundle != null) {
			intent.putExtra(SignInBuilder.BUNDLE, bundle);
			intent.putExtra(SignInBuilder.TYPE, SType.CtSign.name());
			activity.startActivity(intent);
		}
	}

	public void finishSign(final Activity activity, final Bundle bundle, final ImSign imSign) {
		if (bundle != null) {
			try {
				// A missing CT_EXECUTES entry gives null, and the size check then throws, which
				// the outer catch turns into the failure toast.
				final CtExecutes ctExecutes = (CtExecutes) bundle.getSerializable(CT_EXECUTES);
				// With no handle users the message goes out at once. Otherwise it is only sent
				// from the dialog callback, after this method has returned.
				if (ctExecutes.getHandleUsers() == null || ctExecutes.getHandleUsers().size() == 0) {
					sendSignMsg(activity, imSign,
							JsonUtil.toJsonObject("model", new JSONObject(ctExecutes.getModelStr())).toString(),
							bundle);
				} else {
					// 选择处理人
					new CtChoiceHandleUserIdDialog(activity, ctExecutes.getHandleUsers(),
							new CtChoiceHandleUserIdDialog.Successback() {
								public void success(HandleUser handleUser) {
									if (handleUser != null) {
										// This catch is needed because the callback runs later,
										// outside the outer try. A bad model string here only
										// shows the failure toast, and a null selection sends
										// nothing.
										try {
											String msg = JsonUtil.toJsonObject("model",
													new JSONObject(ctExecutes.getModelStr()), "handleUser",
													handleUser.getId()).toString();
											sendSignMsg(activity, imSign, msg, bundle);
										} catch (Exception e) {
											ToastUtil.showToast(activity, 0, "签到失败");
										}
									}
								}
							}).showD();
				}
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
				ToastUtil.showToast(activity, 0, "签到失败");
			}
		}
	}

	/**
	 * Throws on any failure, so each caller wraps the call in its own catch. The activity is
	 * finished only after sendFileMessage has been called.
	 */
	private void sendSignMsg(Activity activity, ImSign imSign, String ctJson, Bundle bundle) throws Exception {
		EltetecApplication application = (EltetecApplication) activity.getApplication();
		Message message = application.getMessageService().getDefaultFileMessage("[签到]",
				1, new PeerId(bundle.getString(INSTANCE_ID),
						CtService.getInstance(activity).getCtDomain()), new File(imSign.getPicPath()), "image/");
		// The business type and the numbered attribute keys are used as given. Keys 300 and 302
		// carry the bundle ids and 301 carries the JSON body; 311 to 314 carry the latitude,
		// longitude, formatted time and remark, and 333 carries the picture path.
		message.setBusinessType(13);
		message.setStringAttribute(300, bundle.getString(FUNCTION_ID));
		message.setStringAttribute(302, bundle.getString(FIELD_ID));
		message.setStringAttribute(301, ctJson);
		message.setIntAttribute(311, imSign.getLatitude());
		message.setIntAttribute(312, imSign.getLongitude());
		message.setStringAttribute(313, DateUtil.dateToString(imSign.getTime()));
		message.setStringAttribute(314, imSign.getRemark());
		message.setStringAttribute(333, imSign.getPicPath());
		application.getMessageService().sendFileMessage(message, imSign.getPicPath());
		activity.finish();
	}
}
