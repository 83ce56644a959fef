/*
 * Shows a list of zone history messages, each row pairing a preview of the original post with one
 * reply to it. getView reuses rows through a ViewHolder kept in the row's tag, and bindData fills
 * it with the replier's icon, nickname, reply time, the post preview (image or text) and the reply
 * itself. Tapping a list item opens GxZoneMyTextMsgActivity for that post's zoneId with request
 * code 106. onClick does the same for views whose tag holds a ZoneItemContent. The adapter keeps
 * the caller's list by reference, so rows reflect that list's current contents.
 */
package com.eltetec.chat.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.zone.GxZoneReplyType;
import com.eltetec.chat.zone.ZoneHistoryMessage;
import com.eltetec.chat.zone.activitys.GxZoneMyTextMsgActivity;
import com.eltetec.chat.zone.activitys.GxZoneSnapshot;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;

import java.util.List;

public class GxZoneMyMessageListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;

    private Activity activity;

    private EltetecApplication application;

    private List<ZoneHistoryMessage> zoneHistoryMessageList;

    /**
     * Shared scratch field that bindData overwrites for each row; only the last converted string
     * stays here.
     */
    private SpannableString spannableString;

    public GxZoneMyMessageListAdapter(Activity activity, List<ZoneHistoryMessage> zoneHistoryMessageList) {
        // The application context inflates rows, while the activity itself is kept for starting
        // screens and expression conversion.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        // The cast requires the activity's Application to be an EltetecApplication, otherwise
        // construction throws ClassCastException.
        this.application = (EltetecApplication) activity.getApplication();
        this.zoneHistoryMessageList = zoneHistoryMessageList;

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so no getView call happens.
        return zoneHistoryMessageList == null ? 0 : zoneHistoryMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return zoneHistoryMessageList == null ? null : zoneHistoryMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gx_zone_my_msg_list, null);
            viewHolder = getHolder(convertView);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(viewHolder, zoneHistoryMessageList.get(position));
        return convertView;
    }

    private void bindData(ViewHolder viewHolder, ZoneHistoryMessage zoneItemContent) {
        if (zoneItemContent != null) {
            try {
                application.getIconService().getIconLoader().requestIcon(zoneItemContent.getReplyUserId(), viewHolder.user_photo);
                viewHolder.name.setText(zoneItemContent.getReplyNickName());
                viewHolder.date.setText(DateUtil.dateToString(zoneItemContent.getReplyTime(), "M月dd日 HH:mm"));
                // Both previews are hidden first because a recycled row may still show the
                // previous message's image or text.
                viewHolder.photoContent.setVisibility(View.GONE);
                viewHolder.textContent.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(zoneItemContent.getZoneCoutent())) {
                    // Content beginning with {"remark":" is not shown as text; the row gets the
                    // default link image instead.
                    if(zoneItemContent.getZoneCoutent().startsWith("{\"remark\":\"")) {
                        viewHolder.photoContent.setVisibility(View.VISIBLE);
                        viewHolder.photoContent.setImageResource(R.drawable.zone_link_default);
                    }else {
                        // Six spaces are appended, then emoticon codes are turned into spans at
                        // size 22.
                        spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, zoneItemContent.getZoneCoutent() + "      ", 22);
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                        viewHolder.textContent.setText(spannableString);
                    }
                }

                // A file id overrides any text preview: the text is cleared and hidden, and the
                // image is loaded from the GxZoneFileManage entity found by that id.
                if (zoneItemContent.getFirstZoneFileId() != null) {
                    viewHolder.photoContent.setVisibility(View.VISIBLE);
                    viewHolder.textContent.setText("");
                    viewHolder.textContent.setVisibility(View.GONE);
                    GxZoneSnapshot.newInstance(activity).getSnapshot(viewHolder.photoContent, application.getEntityManager().get(GxZoneFileManage.class, zoneItemContent.getFirstZoneFileId()));
                }
                // An UP reply shows only the favour icon with empty text. Other replies clear the
                // icon, which a recycled row may still carry, and show the converted reply text.
                if(zoneItemContent.getGxZoneReplyType().equals(GxZoneReplyType.UP)){
                    viewHolder.content_tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.zone_favour_small2), null, null, null);
                    viewHolder.content_tv.setText("");
                }else {
                    viewHolder.content_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, zoneItemContent.getReplyCoutent() + "      ", 22);
                    viewHolder.content_tv.setText(spannableString);
                }
            } catch (Exception e) {
                // Any failure while binding is only printed, so the row can stay partly filled
                // from this or an earlier message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the row's six child views once, when the row is first inflated.
     */
    private ViewHolder getHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
        viewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
        viewHolder.photoContent = (ImageView) convertView.findViewById(R.id.photoContent);
        viewHolder.name = (TextView) convertView.findViewById(R.id.name);
        viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
        viewHolder.date = (TextView) convertView.findViewById(R.id.date);
        return viewHolder;
    }

    static class ViewHolder {
        public ImageView user_photo;
        public TextView name;
        public TextView content_tv;
        public ImageView photoContent;
        public TextView textContent;
        public TextView date;
    }

    @Override
    public void onClick(View v) {
        // Only the two layout ids react, and their tag must be a ZoneItemContent or the cast
        // throws.
        if (v.getId() == R.id.txt_layout || v.getId() == R.id.img_txt_layout) {
            {
                Intent intent = new Intent(activity, GxZoneMyTextMsgActivity.class);
                intent.putExtra("zoneItemContent", (ZoneItemContent) v.getTag());
                // Request code 106 comes back to the activity's onActivityResult when the opened
                // screen finishes.
                activity.startActivityForResult(intent, 106);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GxZoneMyTextMsgActivity.class);
        // The tapped row's post, by the id the text message screen reads.
        intent.putExtra("zoneId", zoneHistoryMessageList.get(position).getZoneId());
        activity.startActivityForResult(intent, 106);
    }


    /**
     * Scales by screen density and adds 0.5 so the int cast rounds, e.g. 3dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, which becomes 5 px.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
