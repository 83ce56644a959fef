/*
 * Lets the user pick the notification sound from a list: the system default entry first, then the
 * device's internal notification ringtones, with the saved choice checked. Tapping a title checks
 * only that row and previews its sound. The confirm button saves the checked entry through
 * VoiceService and returns RESULT_OK so the caller can refresh. ImVoice carries the name, URL and
 * checked flag that the adapter and the save step share.
 */
package com.eltetec.utils.voiceset;

import android.app.Activity;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceListActivity extends BaseActivity {

	private VoiceAdapter voiceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance builds a new service each call, bound to this activity.
		final VoiceService voiceService = VoiceService.getInstance(this);
		setContentView(R.layout.activity_voice_list);
		// 初始化顶部布局
		initTopView("提示音", getResources().getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImVoice imVoice = voiceAdapter.selectItem();
				if (imVoice != null) {
					voiceService.saveSecectVoiceFileId(imVoice);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});

		List<ImVoice> imVoices = new ArrayList<ImVoice>();
		// 添加一个系统默认提示音
		imVoices.add(voiceService.getSystemImVoice());
		RingtoneManager rm = new RingtoneManager(this);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = rm.getCursor();
		if (cursor == null) {
			return;
		}
		// Prefix of internal-storage media URIs; rows whose URI does not start with it are skipped
		// below.
		String internalRingtone = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
		while (cursor.moveToNext()) {
			String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
			String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
			String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			// 只过滤内部铃声
			if (TextUtils.isEmpty(uri)) {
				continue;
			}
			if (TextUtils.isEmpty(title)) {
				continue;
			}
			if (!uri.startsWith(internalRingtone)) {
				continue;
			}

			ImVoice imVoice = new ImVoice();
			imVoice.setName(title);
			// The URI column holds the collection URI, so the row id is appended as a final path
			// segment to address one tone.
			Uri audioPath = Uri.withAppendedPath(Uri.parse(uri), id);
			imVoice.setUrl(audioPath.toString());
			imVoices.add(imVoice);
		}
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		// getSelcectImVoice falls back to the system entry, so the default row is checked when
		// nothing has been saved.
		String selectVoiceUrl = voiceService.getSelcectImVoice().getUrl();
		if (selectVoiceUrl == null) {
			return;
		}
		for (ImVoice imVoice : imVoices) {
			if (imVoice == null) {
				continue;
			}
			if (selectVoiceUrl.equals(imVoice.getUrl())) {
				imVoice.setCheck(true);
				// Stops at the first match, so at most one row starts checked.
				break;
			}
		}

		voiceAdapter = new VoiceAdapter(imVoices, this);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(voiceAdapter);

	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHold {
		TextView title;
		CheckBox checkBox;
	}

	public class VoiceAdapter extends BaseAdapter {
		private List<ImVoice> mImVoiceList;

		private Activity activity;

		public VoiceAdapter(List<ImVoice> mImVoiceList, Activity activity) {
			this.mImVoiceList = mImVoiceList;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return mImVoiceList.size();
		}

		@Override
		public ImVoice getItem(int i) {
			return mImVoiceList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Returns the first checked entry or null; click keeps at most one entry checked.
		 */
		public ImVoice selectItem() {
			for (ImVoice e : mImVoiceList) {
				if (e == null) {
					continue;
				}
				if (e.check) {
					return e;
				}
			}
			return null;
		}

		/**
		 * Checks the row at position, unchecks every other row, then redraws.
		 */
		public void click(int position) {
			for (int i = 0; i < mImVoiceList.size(); i++) {
				ImVoice imVoice = mImVoiceList.get(i);
				if (position == i) {
					imVoice.setCheck(true);
				} else {
					imVoice.setCheck(false);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.voice_set_item, null);
				viewHold = new ViewHold();
				viewHold.title = (TextView) convertView.findViewById(R.id.title);
				viewHold.checkBox = (CheckBox) convertView.findViewById(R.id.box);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			final ImVoice imVoice = mImVoiceList.get(position);
			viewHold.title.setText(imVoice.getName());
			viewHold.checkBox.setChecked(imVoice.check);
			// Reattached on every bind, so a recycled row's listener always uses its current
			// position; only the title takes clicks.
			viewHold.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click(position);
					if (imVoice != null && !TextUtils.isEmpty(imVoice.getUrl())) {
						playVoice(imVoice.getUrl());
					}
				}
			});

			return convertView;
		}

		private void playVoice(String url) {
			try {
				// 判断是否是系统默认的铃声
				Uri uri;
				// The default entry stores the resolved default URI string, so on a match it is
				// looked up again with getDefaultUri.
				if (url.equals(VoiceService.getInstance(activity).getSystemVoiceUri())) {
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				} else {
					uri = Uri.parse(url);
				}

				// Any exception, such as when no ringtone can be made from the URI, is printed and
				// the preview is skipped.
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
				r.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The adapter reads check directly; the other fields go through accessors.
	 */
	public static class ImVoice {
		private String name;
		private String url;
		private boolean check;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
	}
}
