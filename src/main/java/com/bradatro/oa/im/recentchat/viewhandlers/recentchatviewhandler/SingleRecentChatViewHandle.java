/*
 * Row view for a one-to-one chat. The constructor inflates the layout once. Each bindInfo call
 * refills the children from a RecentChatInfo: avatar, unread badge, message body, contact name,
 * time and a send-status icon. The adapter reuses one handle for recycled rows, so every value
 * bindInfo writes replaces what the previous item left there.
 */
package com.bradatro.oa.im.recentchat.viewhandlers.recentchatviewhandler;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.im.recentchat.RecentChatInfo;
import com.bradatro.oa.im.recentchat.RecentChatViewHandle;
import com.bradatro.oa.im.recentchat.viewhandlers.AbstractRecentChatHandler;
import com.bradatro.oa.util.PxUtil;

public class SingleRecentChatViewHandle extends AbstractRecentChatHandler implements RecentChatViewHandle {

    private View convertView;

    public SingleRecentChatViewHandle(Activity activity) {
        super(activity);
        // Inflating with a null parent means the root's XML layout params are not applied, and the
        // ListView supplies its own params when it attaches the view.
        convertView = LayoutInflater.from(activity).inflate(R.layout.single_recentchat_adapter_view, null);
    }

    @Override
    public void bindInfo(RecentChatInfo recentChatInfo) {

        // Children are looked up on every bind rather than kept in fields.
        TextView topNameText = (TextView) convertView.findViewById(R.id.top_name);
        TextView bodyText = (TextView) convertView.findViewById(R.id.body);
        TextView unReadCountText = (TextView) convertView.findViewById(R.id.unread_count);
        TextView timeText = (TextView) convertView.findViewById(R.id.time);
        ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon);
        ImageView receiptImg = (ImageView) convertView.findViewById(R.id.recepit);

        IconLoader.getInstace(getActivity()).RequestIcon(getActivity(), recentChatInfo.getRecentChat().getMsgOwn(), iconImg);

        // The badge is hidden with GONE for a zero or negative count, so a recycled row never
        // shows an old count.
        if (recentChatInfo.getRecentChat().getMsgUnReadCount() > 0) {
            unReadCountText.setVisibility(View.VISIBLE);
            unReadCountText.setText(String.valueOf(recentChatInfo.getRecentChat().getMsgUnReadCount()));

        } else {
            unReadCountText.setVisibility(View.GONE);
        }

        SpannableString spannableMessage = FaceConversionUtil.getInstace(getActivity()).getExpressionString(getActivity(), recentChatInfo.getImMessage().getMsgBody(), 19);

        bodyText.setText(spannableMessage);

        topNameText.setText(RosterService.newInstance(getActivity()).getContactShowName(recentChatInfo.getRecentChat().getMsgOwn()));

        // Defaults to empty, so a row with no lastTime clears text left over from a recycled item.
        String time = "";

        if (recentChatInfo.getRecentChat().getLastTime() != null) {
            time = DateUtil.getRecentChatTime(recentChatInfo.getRecentChat().getLastTime().getTime());
        }

        timeText.setText(time);

        // The icon is reset to 15 by 15 dp on every bind, because the SendSuccess_c2c branch
        // widens it to 18 dp and a recycled view would otherwise keep that width.
        ViewGroup.LayoutParams params = receiptImg.getLayoutParams();

        params.width = PxUtil.dip2px(getActivity(), 15);
        params.height = PxUtil.dip2px(getActivity(), 15);

        receiptImg.setLayoutParams(params);

        // Received messages always show the received icon, and the send status is checked only for
        // outgoing ones.
        if (recentChatInfo.getImMessage().isMsgReceive()) {
            receiptImg.setBackgroundResource(R.drawable.syrenia_msg_received);
        } else {

            String status = recentChatInfo.getImMessage().getMsgSendStatus();

            // Statuses are compared by enum name because the message keeps its status as a string,
            // and init and Sending share the sending icon.
            if (MessageSendStatusEnum.init.name().equals(status)) {
                receiptImg.setBackgroundResource(R.drawable.syrenia_msg_sending);
            } else if (MessageSendStatusEnum.Sending.name().equals(status)) {
                receiptImg.setBackgroundResource(R.drawable.syrenia_msg_sending);
            } else if (MessageSendStatusEnum.SendSuccess_c2s.name().equals(status)) {
                receiptImg.setBackgroundResource(R.drawable.syrenia_msg_c2s);
            } else if (MessageSendStatusEnum.SendSuccess_c2c.name().equals(status)) {

                // Only this status uses an 18 by 15 dp box, which is wider than the default.
                params.width = PxUtil.dip2px(getActivity(), 18);
                params.height = PxUtil.dip2px(getActivity(), 15);

                receiptImg.setLayoutParams(params);

                receiptImg.setBackgroundResource(R.drawable.syrenia_msg_c2c);

                receiptImg.setBackgroundResource(R.drawable.syrenia_msg_c2c);
            } else if (MessageSendStatusEnum.SendFail.name().equals(status)) {
                receiptImg.setBackgroundResource(R.drawable.msg_unsend);
            }
        }

    }

    @Override
    public View getView() {
        return convertView;
    }
}
