/*
 * Settings screen with an on/off switch for the notification sound and a row for choosing which
 * sound plays. The switch state lives in SharedPreferences under NotificationUtil.VOICE_DEFAULT
 * and defaults to true. Each tap reads the stored value, flips it, redraws the row and writes it
 * back. The chooser row opens VoiceListActivity with request code 1 and refreshes its title when
 * that screen returns RESULT_OK.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.im.imconnectionservice.VoiceService;
import com.bradatro.oa.im.imutil.NotificationUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

/**
 * 声音设置页面
 */
public class VoiceSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_set);
        initTopView(getResources().getString(R.string.voice_set));
        boolean voice = new SharedPreferencesUtil(this, NotificationUtil.NOTICE_VOICE).getBoolean(NotificationUtil.VOICE_DEFAULT, true);
        setVoiceView(voice);

        ((RelativeLayout) findViewById(R.id.setting_box_voice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the persisted value rather than the checkbox, so each tap flips whatever
                // is currently stored.
                boolean check = new SharedPreferencesUtil(VoiceSetActivity.this, NotificationUtil.NOTICE_VOICE).getBoolean
                        (NotificationUtil.VOICE_DEFAULT, true);
                setVoiceView(!check);
                new SharedPreferencesUtil(VoiceSetActivity.this, NotificationUtil.NOTICE_VOICE).initBoolean(NotificationUtil.VOICE_DEFAULT, !check);
            }
        });

        ((TextView) findViewById(R.id.voice_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VoiceSetActivity.this, VoiceListActivity.class), 1);
            }
        });

        selectVoiceTitle();
    }

    /**
     * Keeps the switch label and the checkbox in step with one value. It redraws only and persists
     * nothing.
     */
    private void setVoiceView(boolean check) {
        if (check) {
            ((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string
                    .default_voice_open));
        } else {
            ((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string
                    .default_voice_close));
        }
        ((CheckBox) findViewById(R.id.box_voice)).setChecked(check);
    }

    private void selectVoiceTitle() {
        VoiceService voiceService = VoiceService.getInstance(this);
        VoiceListActivity.ImVoice imVoice = voiceService.getSelcectImVoice();
        StringBuffer buffer = new StringBuffer();
        // Shows the label followed by the selected sound's name in parentheses, for example
        // label(SoundName).
        buffer.append(getResources().getString(R.string.select_notif_voice)).append("(").append(imVoice.getName())
                .append(")");
        ((TextView) findViewById(R.id.voice_select)).setText(buffer.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled list leaves the old title unchanged.
                if (resultCode == RESULT_OK) {
                    selectVoiceTitle();
                }
                break;
        }
    }
}
