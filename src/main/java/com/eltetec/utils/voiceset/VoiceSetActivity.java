/*
 * Settings screen for notification sound: switches sound on or off and opens VoiceListActivity to
 * choose which sound plays. The on/off flag lives in the NOTICE_VOICE preferences under
 * VOICE_DEFAULT and defaults to true. The selector row shows the saved sound's name and is
 * refreshed when the picker returns RESULT_OK.
 */
package com.eltetec.utils.voiceset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.voiceset.VoiceListActivity.ImVoice;
import com.eltetec.widgets.activitys.BaseActivity;

public class VoiceSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_set);

		initTopView(getResources().getString(R.string.voice_set));

		boolean voiceF = new SharedPreferencesUtil(VoiceSetActivity.this, VoiceService.NOTICE_VOICE).getBoolean(VoiceService.VOICE_DEFAULT,
				true);
		setVoiceView(voiceF);

		findViewById(R.id.setting_box_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored flag rather than the checkbox and writes its negation, so the
				// view and the stored value flip together.
				boolean voice = new SharedPreferencesUtil(VoiceSetActivity.this, VoiceService.NOTICE_VOICE).getBoolean(
						VoiceService.VOICE_DEFAULT, true);
				setVoiceView(!voice);
				new SharedPreferencesUtil(VoiceSetActivity.this, VoiceService.NOTICE_VOICE).initBoolean(VoiceService.VOICE_DEFAULT, !voice);
			}
		});

		findViewById(R.id.voice_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 matches the case handled in onActivityResult.
				startActivityForResult(new Intent(VoiceSetActivity.this, VoiceListActivity.class), 1);
			}
		});
		selectVoiceTitle();
	}

	private void setVoiceView(boolean voiceF) {
		// Updates only the label and checkbox; callers do the storing.
		if (voiceF) {
			((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string.default_voice_open));
		} else {
			((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string.default_voice_close));
		}
		((CheckBox) findViewById(R.id.box_voice)).setChecked(voiceF);
	}

	private void selectVoiceTitle() {
		VoiceService voiceService = VoiceService.getInstance(this);
		ImVoice imVoice = voiceService.getSelcectImVoice();
		StringBuffer buffer = new StringBuffer();
		// Shows the label followed by the name in parentheses; with nothing saved, the name is the
		// default entry's.
		buffer.append(getResources().getString(R.string.select_notif_voice)).append("(").append(imVoice.getName()).append(")");
		((TextView) findViewById(R.id.voice_select)).setText(buffer.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the picker without confirming returns another code, so the title stays as it
		// was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			selectVoiceTitle();
			break;
		}
	}
}
