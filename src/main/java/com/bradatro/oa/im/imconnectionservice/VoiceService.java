/*
 * Stores the user's chosen notification sound in the "voice_setting" preferences store and falls
 * back to the system default notification sound. saveSecectVoiceFileId hands the sound's url and
 * name to SharedPreferencesUtil under VOICE_URL and VOICE_NAME. getSelcectImVoice reads those same
 * two keys back. If either value is empty, it returns an ImVoice built from RingtoneManager's
 * default notification URI instead.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.VoiceListActivity;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

/*
 * 铃声服务
 * */
public class VoiceService {
    public static final String VOICE_SETTING = "voice_setting";
    public static final String VOICE_URL = "voice_url";
    public static final String VOICE_NAME = "voice_name";
    private Context context;

    /**
     * Each call builds a new instance, so callers share nothing except the preferences store.
     */
    public static VoiceService getInstance(Context context) {
        return new VoiceService(context);
    }

    public VoiceService(Context context) {
        this.context = context;
    }

    public void saveSecectVoiceFileId(VoiceListActivity.ImVoice voice) {
        // A voice with an empty url or name is never saved, so the two keys are only written
        // together.
        if (voice == null || TextUtils.isEmpty(voice.getUrl()) || TextUtils.isEmpty(voice.getName())) {
            return;
        }
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context, VOICE_SETTING);
        sp.initString(VOICE_URL, voice.getUrl());
        sp.initString(VOICE_NAME, voice.getName());
    }

    public String getSystemVoiceUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A null default URI becomes an empty string, so callers always get a non-null value.
        return alert == null ? "" : alert.toString();
    }

    public VoiceListActivity.ImVoice getSystemImVoice() {
        VoiceListActivity.ImVoice imVoice = new VoiceListActivity.ImVoice();
        imVoice.setName("默认提示音");
        imVoice.setUrl(getSystemVoiceUri());
        return imVoice;
    }

    public VoiceListActivity.ImVoice getSelcectImVoice() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context, VOICE_SETTING);
        String url = sp.getString(VOICE_URL, "");
        String name = sp.getString(VOICE_NAME, "");
        VoiceListActivity.ImVoice imVoice;
        // If nothing has been saved, both reads give "", so the result is the default sound
        // labelled "默认提示音".
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            imVoice = getSystemImVoice();
        } else {
            imVoice = new VoiceListActivity.ImVoice();
            imVoice.setName(name);
            imVoice.setUrl(url);
        }
        return imVoice;
    }

}
