/*
 * Shows a list of notification sounds, lets the user pick one, and stores the pick through
 * VoiceService. onCreate builds the list from VoiceService's system entry followed by the internal
 * notification ringtones. It then checks the entry whose URL matches the stored selection and
 * binds the list to VoiceAdapter. Tapping a row title checks only that row and plays its sound.
 * The top-bar confirm button saves the checked entry, returns RESULT_OK and closes, and does
 * nothing when no row is checked.
 */
package com.bradatro.oa;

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

import com.bradatro.oa.im.imconnectionservice.VoiceService;
import com.bradatro.oa.im.imutil.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceListActivity extends BaseActivity {

    /**
     * Assigned only at the end of onCreate and read by the confirm button's listener when it is
     * clicked.
     */
    private VoiceAdapter voiceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VoiceService voiceService = VoiceService.getInstance(this);
        setContentView(R.layout.activity_voice_list);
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
        // The system entry is added first, so it sits at position 0 ahead of all ringtones.
        imVoices.add(voiceService.getSystemImVoice());

        RingtoneManager rm = new RingtoneManager(this);
        // TYPE_NOTIFICATION limits the cursor to notification sounds.
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = rm.getCursor();
        if (cursor != null) {
            // Only ringtones whose URI starts with the internal audio content URI are kept, so
            // sounds from external storage are left out.
            String internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();
            while (cursor.moveToNext()) {
                String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // Rows with no URI or no title are skipped so every listed entry can be both named
                // and played.
                if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(title)) {
                    continue;
                }
                if (uri.startsWith(internal)) {
                    ImVoice imVoice = new ImVoice();
                    imVoice.setName(title);
                    // The cursor's URI column holds the collection URI, so the row id is appended
                    // to get the item's own URI. For example, id 12 gives the collection URI
                    // followed by /12.
                    imVoice.setUrl(Uri.withAppendedPath(Uri.parse(uri), id).toString());
                    imVoices.add(imVoice);
                }
            }
            CursorUtil.close(cursor);
        } else {
            return;
        }
        String selectVoiceUrl = voiceService.getSelcectImVoice().getUrl();
        if (selectVoiceUrl == null) {
            return;
        }
        for (ImVoice imVoice : imVoices) {
            if (imVoice != null) {
                // Matching is by exact URL string, and the break stops after the first match so at
                // most one entry starts checked.
                if (selectVoiceUrl.equals(imVoice.getUrl())) {
                    imVoice.setCheck(true);
                    break;
                }
            }
        }

        voiceAdapter = new VoiceAdapter(imVoices, this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(voiceAdapter);
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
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
        public ImVoice getItem(int position) {
            return mImVoiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the first checked entry. Because click keeps at most one entry checked, this is
         * the current pick, or null when nothing is checked.
         */
        public ImVoice selectItem() {
            for (ImVoice imVoice : mImVoiceList) {
                if (imVoice != null && imVoice.check) {
                    return imVoice;
                }
            }
            return null;
        }

        /**
         * Radio-style selection: checks the entry at position, unchecks every other entry, then
         * redraws so each checkbox reflects the change.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final int position1 = position;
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
            // The checkbox only mirrors the entry's state. Only the title gets a click listener.
            viewHold.checkBox.setChecked(imVoice.check);
            // The listener is set again on every bind, so a recycled row acts on its current
            // position, captured in position1, and on its current entry.
            viewHold.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position1);
                    if (imVoice != null && !TextUtils.isEmpty(imVoice.getUrl())) {
                        playVoice(imVoice.getUrl());
                    }
                }
            });
            return convertView;
        }

        private void playVoice(String url) {
            try {
                Uri uri = null;
                // When the URL equals VoiceService's system voice URI, the device's default
                // notification sound URI is played instead of parsing the stored URL.
                if (url.equals(VoiceService.getInstance(activity).getSystemVoiceUri())) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    uri = Uri.parse(url);
                }
                // Any failure here is caught and only printed, including getRingtone returning
                // null, so a bad URI simply plays nothing.
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One list entry: its playable URL, its display name, and whether it is the checked one. The
     * adapter reads check directly as a field.
     */
    public static class ImVoice {
        private String url;
        private String name;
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
