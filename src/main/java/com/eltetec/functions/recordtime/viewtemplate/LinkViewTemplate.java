/*
 * Renders record-time entries of type LINK in the free-tips list and handles tapping and
 * long-pressing them. accept claims only LINK records, and getViewHandler builds a
 * LinkFreeTipsViewHandler tied to the adapter. That handler inflates freetips_link_item into a
 * LinkViewHolder and fills it on each bind. A tap opens the record's share URL through
 * ZoneService. A long press builds one LinkShareInfo from the record and shows an
 * ImageTextBaseDialog of share items, which all use that info object, plus a delete item that goes
 * through RecordTimeService.
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.ZoneService;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeSnapshot;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.res.R;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

import java.util.ArrayList;
import java.util.List;

public class LinkViewTemplate implements FreeTipsViewTemplate {

    @Override
    public boolean accept(RecordTime recordTime) {
        // Only records whose type is RecordTimeType.LINK are claimed by this template; every other
        // type is left to other templates.
        return RecordTimeType.LINK == recordTime.getType();
    }

    @Override
    public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter) {
        // Each call creates a new handler, and each handler decodes its own default bitmap in its
        // constructor.
        return new LinkFreeTipsViewHandler(adapter);
    }



    /**
     * Caches the views of freetips_link_item once per holder so that binding does not repeat
     * findViewById lookups; body maps to R.id.title and topTime maps to R.id.date.
     */
    class LinkViewHolder extends RecyclerView.ViewHolder {
        TextView body, topTime, linkTitle, linkDescription, createTime, remindTime;
        ImageView linkImg;
        LinearLayout clickLin;

        public LinkViewHolder(View itemView) {
            super(itemView);
            body = (TextView) itemView.findViewById(R.id.title);
            topTime = (TextView) itemView.findViewById(R.id.date);
            linkImg = (ImageView) itemView.findViewById(R.id.link_img);
            linkTitle = (TextView) itemView.findViewById(R.id.link_title);
            linkDescription = (TextView) itemView.findViewById(R.id.link_description);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            remindTime = (TextView) itemView.findViewById(R.id.remind_time);
            // clickLin is the LinearLayout that gets both the tap and the long-press listeners in
            // onBindViewHolder.
            clickLin = (LinearLayout) itemView.findViewById(R.id.lin);
        }

    }



    protected class LinkFreeTipsViewHandler extends AbstractViewHandler {
        protected FreeTipsAdapter adapter;
        /**
         * Default link thumbnail, decoded once per handler and reused for every row whose record
         * has no attached file.
         */
        private Bitmap bitmap;

        public LinkFreeTipsViewHandler(FreeTipsAdapter adapter) {
            super(adapter);
            this.adapter = adapter;
            // Decoding here rather than in onBindViewHolder keeps a resource decode out of every
            // scroll-driven bind.
            bitmap = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.zone_link_default);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Passing parent with attachToRoot false gives the item layout params from the parent
            // while leaving the attaching to RecyclerView.
            return new LinkViewHolder(LayoutInflater.from(adapter.getActivity()).inflate(R.layout.freetips_link_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final RecordTime recordTime, int position) {
            // The cast holds only because this handler also created the holder in
            // onCreateViewHolder; a holder of another type would throw ClassCastException.
            LinkViewHolder holder = (LinkViewHolder) myViewHolder;

            bindTime(holder.topTime, recordTime, position);
            bindRemindTime(holder.createTime, holder.remindTime, recordTime);
            // Null or empty content falls back to a fixed label so the title is never blank.
            holder.body.setText(TextUtils.isEmpty(recordTime.getContent()) ? "链接" : recordTime.getContent());
            // Only the first file in the list feeds the thumbnail. A null or empty list sets the
            // default bitmap, which also replaces the image a recycled holder kept from an earlier
            // row.
            if (recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
                RecordTimeFile recordTimeFile = recordTime.getFileList().get(0);
                RecordTimeSnapshot.newInstance(adapter.getActivity()).getSnapshot(holder.linkImg, recordTimeFile);
            } else {
                holder.linkImg.setImageBitmap(bitmap);
            }
            holder.linkTitle.setText(recordTime.getShareTitle());
            holder.linkDescription.setText(recordTime.getShareDesc());
            // Listeners are set again on every bind so a recycled holder acts on the record it now
            // shows. Returning true consumes the long press, so the click listener does not also
            // fire.
            holder.clickLin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    moreDialog(recordTime);
                    return true;
                }
            });
            holder.clickLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is read at click time from the captured record and passed to
                    // ZoneService unchanged.
                    String url = recordTime.getShareURL();
                    ZoneService.startBrowserActivity(url, adapter.getActivity());
                }
            });
        }

        /**
         * Builds the share payload once, so every share item in the dialog sends the same subject,
         * content, URL and image path.
         */
        private void moreDialog(final RecordTime recordTime) {
            final LinkShareInfo info = new LinkShareInfo();
            // The thumbnail path is set only when the record has a file; otherwise no local image
            // path is set on the info.
            if (recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
                RecordTimeFile recordTimeFile = recordTime.getFileList().get(0);
                info.setImgLocalUrl(recordTimeFile.getThumbnailPath());
            }
            info.setSubject(recordTime.getShareTitle());
            info.setContent(recordTime.getShareDesc());
            info.setUrl(recordTime.getShareURL());
            // Each entry is an Item holding a label, an icon and a listener. The listeners close
            // over the final info and recordTime, so they act on the record that was long-pressed.
            List<ImageTextBaseDialog.Item> items = new ArrayList<>();
            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.send_my_friend), R.drawable.share2friends,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareBuilder.share(ShareType.link_2_gx_chat, adapter.getActivity(), info);
                        }
                    }));

            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_gxzone), R.drawable.share2zone,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareBuilder.share(ShareType.link_2_gx_zone, adapter.getActivity(), info);
                        }
                    }));

            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getString(R.string.delete), R.drawable.memo_delete,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delete uses the instance from getInstance and passes it the
                            // adapter's refresh listener along with the record.
                            RecordTimeService.getInstance(adapter.getActivity(), adapter.getActivity())
                                    .delRecordTime(recordTime, adapter.getRefreshListener());
                        }
                    }));


            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_wx_friends),
                    R.drawable.share2weixinfriends, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareBuilder.share(ShareType.link_2_wx_friends, adapter.getActivity(), info);
                }
            }));

            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_wx), R.drawable.share2weixin,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareBuilder.share(ShareType.link_2_wx, adapter.getActivity(), info);
                        }
                    }));

            items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_qq), R.drawable.share2qq,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareBuilder.share(ShareType.link_2_qq, adapter.getActivity(), info);
                        }
                    }));
            // A new dialog is built and shown on every long press, and no reference to it is kept.
            new ImageTextBaseDialog(adapter.getActivity(), 3).createItems(items)
                    .showN();
        }
    }
}
