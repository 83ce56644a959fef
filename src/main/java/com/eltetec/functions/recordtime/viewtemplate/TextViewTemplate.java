/*
 * Renders TEXT record-time entries in the free-tips list using the shared default item layout.
 * accept claims only TEXT records, and getViewHandler returns a TextFreeTipsViewHandler. That
 * handler decodes two icons up front and, on each bind, picks one by the record's remind flag. A
 * tap passes the record and the adapter's refresh listener to
 * RecordTimeService.setListViewItemClick and then calls setLocal on the record. Any exception from
 * the tap is printed rather than thrown.
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.FreeTipsDefaultViewHolder;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

public class TextViewTemplate implements FreeTipsViewTemplate {

    @Override
    public boolean accept(RecordTime recordTime) {
        return RecordTimeType.TEXT == recordTime.getType();
    }

    @Override
    public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter) {
        return new TextFreeTipsViewHandler(adapter);
    }

    protected class TextFreeTipsViewHandler extends AbstractViewHandler {
        protected FreeTipsAdapter adapter;
        private Activity activity;
        private EltetecApplication application;
        /**
         * Icon for records without a reminder, decoded once per handler.
         */
        private Bitmap bitmap;
        /**
         * Icon for records that have a reminder; it is shown when getRemind returns true.
         */
        private Bitmap bitmap2;

        public TextFreeTipsViewHandler(FreeTipsAdapter adapter) {
            super(adapter);
            this.adapter = adapter;
            activity = adapter.getActivity();
            application = (EltetecApplication) activity.getApplication();
            bitmap = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.recordtime_txt);
            bitmap2 = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.memo_remind);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new FreeTipsDefaultViewHolder(LayoutInflater.from(adapter.getActivity()).inflate(R.layout.freetips_default_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final RecordTime recordTime, int position) {
            // The cast relies on onCreateViewHolder always returning a FreeTipsDefaultViewHolder.
            FreeTipsDefaultViewHolder holder = (FreeTipsDefaultViewHolder) myViewHolder;
            bindTime(holder.topTime, recordTime, position);
            bindRemindTime(holder.createTime, holder.remindTime, recordTime);
            // Both branches set an image, so a recycled holder never keeps the previous row's
            // icon.
            if (recordTime.getRemind()) {
                holder.imageView.setImageBitmap(bitmap2);
            } else {
                holder.imageView.setImageBitmap(bitmap);
            }
            holder.clickLin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception from these service calls is caught and only printed, so a
                    // failing tap leaves the list as it is.
                    try {
                        RecordTimeService recordTimeService = new RecordTimeService(adapter.getActivity(), adapter.getActivity());
                        recordTimeService.setListViewItemClick(recordTime, adapter.getRefreshListener());
                        new RecordTimeService(adapter.getActivity(), adapter.getActivity()).setLocal(recordTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Null or empty content shows a fixed placeholder title instead of a blank row.
            holder.body.setText(TextUtils.isEmpty(recordTime.getContent()) ? "无标题" : recordTime.getContent());
        }
    }
}
