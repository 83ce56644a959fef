/*
 * Renders VOICE record-time entries in the free-tips list with a fixed voice icon. The body shows
 * the recording length in seconds after the title. accept claims only VOICE records, and the
 * handler from getViewHandler inflates the shared default item and fills it on bind. A tap stores
 * the record through RecordTimeService.setLocal and then opens RecordTimeFileUpdateActivity for a
 * result, passing the record as the extra "RecordTime".
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.FreeTipsDefaultViewHolder;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.RecordTimeFileUpdateActivity;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

public class VoiceViewTemplate implements FreeTipsViewTemplate {

    @Override
    public boolean accept(RecordTime recordTime) {
        return RecordTimeType.VOICE == recordTime.getType();
    }

    @Override
    public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter) {
        return new VoiceFreeTipsViewHandler(adapter);
    }


    protected class VoiceFreeTipsViewHandler extends AbstractViewHandler {
        protected FreeTipsAdapter adapter;
        /**
         * Voice icon decoded once per handler; every row of this type shows it, so bind always
         * overwrites a recycled image.
         */
        private Bitmap bitmap;

        public VoiceFreeTipsViewHandler(FreeTipsAdapter adapter) {
            super(adapter);
            this.adapter = adapter;
            bitmap = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.voice);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new FreeTipsDefaultViewHolder(LayoutInflater.from(adapter.getActivity()).inflate(R.layout.freetips_default_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final RecordTime recordTime, int position) {
            FreeTipsDefaultViewHolder holder = (FreeTipsDefaultViewHolder) myViewHolder;
            bindTime(holder.topTime, recordTime, position);
            bindRemindTime(holder.createTime, holder.remindTime, recordTime);
            holder.imageView.setImageBitmap(bitmap);
            StringBuilder sb = new StringBuilder();
            // Null or empty content falls back to the file_voice string resource.
            if (TextUtils.isEmpty(recordTime.getContent())) {
                sb.append(adapter.getActivity().getResources().getString(R.string.file_voice));
            } else {
                sb.append(recordTime.getContent());
            }
            // The length comes from the first file in the list, so binding requires a non-null,
            // non-empty file list. For example, content "Memo" with a voice length of 12 gives
            // "Memo (12秒)".
            sb.append(" (").append(String.valueOf(((RecordTimeFile) recordTime.getFileList().get(0)).getVoiceLength())).append("秒)");
            holder.body.setText(sb.toString());

            holder.clickLin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // setLocal runs before the activity starts, and the catch covers both
                        // steps, so a failure in either is only printed.
                        RecordTimeService.getInstance(adapter.getActivity()).setLocal(recordTime);
                        Intent intent = new Intent(adapter.getActivity(), RecordTimeFileUpdateActivity.class);
                        intent.putExtra("RecordTime", recordTime);
                        // Started from the adapter's activity with request code 1001, so that
                        // activity's onActivityResult receives the result under that code.
                        adapter.getActivity().startActivityForResult(intent, 1001);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
