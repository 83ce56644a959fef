/*
 * Stores and reads the chosen notification sound as a URL and name pair in the VOICE_SETTING
 * preferences. When either value is missing, the system default notification sound is used
 * instead. getInstance makes a new object each time, and the object holds only the context.
 */
package com.eltetec.utils.voiceset;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.voiceset.VoiceListActivity.ImVoice;

public class VoiceService {
	/**
	 * 默认提示音
	 */
	public static String VOICE_DEFAULT = "voice_default";
	/**
	 * 配置文件
	 */
	public static String NOTICE_VOICE = "notice_voice";

	public static final String VOICE_NAME = "voice_name";

	public static final String VOICE_URL = "voice_url";
	public static final String VOICE_SETTING = "voice_setting";
	private Context context;

	public static VoiceService getInstance(Context context) {
		return new VoiceService(context);
	}

	public VoiceService(Context context) {
		this.context = context;
	}

	/**
	 * Saves only when the entry has both a URL and a name, so this method never writes half a
	 * pair.
	 */
	public void saveSecectVoiceFileId(ImVoice imVoice) {
		if (imVoice == null) {
			return;
		}
		if (TextUtils.isEmpty(imVoice.getUrl())) {
			return;
		}
		if (TextUtils.isEmpty(imVoice.getName())) {
			return;
		}
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, VOICE_SETTING);
		preferencesUtil.initString(VOICE_URL, imVoice.getUrl());
		preferencesUtil.initString(VOICE_NAME, imVoice.getName());
	}

	public String getSystemVoiceUri() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// A null default URI becomes an empty string, which the list activity will not preview and
		// this class will not save.
		return uri == null ? "" : uri.toString();
	}

	public ImVoice getSystemImVoice() {
		ImVoice imVoice = new VoiceListActivity.ImVoice();
		imVoice.setName("默认提示音");
		imVoice.setUrl(getSystemVoiceUri());
		return imVoice;
	}

	public ImVoice getSelcectImVoice() {
		SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context, VOICE_SETTING);
		String url = preferencesUtil.getString(VOICE_URL, "");
		String name = preferencesUtil.getString(VOICE_NAME, "");
		ImVoice imVoice;
		// Either value missing gives the default entry, not a half-filled one.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
			imVoice = getSystemImVoice();
		} else {
			imVoice = new ImVoice();
			imVoice.setName(name);
			imVoice.setUrl(url);
		}
		return imVoice;
	}
}
