/*
 * Turns a qualifying incoming message into a BOX_TOP recent-chat entry. When the entry is tapped,
 * it reloads that message and asks the server for the commented item. A message qualifies when it
 * is type 2, has an empty sender component id and sender id "10000", short attribute 100 equals 4,
 * and no recentChatId is given. handComment reads attribute 3 as a CommentType to choose a command
 * URL and a date or week key. It sends attribute 4 as userId. Its success callback builds the
 * matching object from the JSON reply and opens that object's comment screen.
 */
package com.eltetec.services.message.impl.recentchattype;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.report.CommentType;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatType;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import org.json.JSONObject;

public class BoxExpandCommentRecentChatType implements RecentChatType {

    public static final String TYPE_ID = "BOX_EXP_COMMENT";

    @Override
    public RecentChat getRecentChatFromIncomingMessage(Context context, Message message, String recentChatId) {
        RecentChat recentChat = null;
        if (recentChatId == null && 2 == message.getMessageType() &&
                TextUtils.isEmpty(message.getFrom().getComponentId()) && "10000".equals(message.getFrom().getId())) {
            Integer action = message.getShortAttribute(100);
            if (action != null && 4 == action) {
                // Any exception while building the entry is caught and leaves recentChat null, so
                // that message produces no entry.
                try {
                    RecentChatEntity entity = new RecentChatEntity();
                    // String attribute 1 becomes the content and the message body becomes the
                    // subject, the reverse of the field use in the other box types.
                    entity.setContent(message.getStringAttribute(1));
                    entity.setSubject(message.getMessageBody());
                    // The id part is attribute 4 and the chat id joins attributes 2 and 3.
                    // StringBuffer.append writes a null as "null", so attributes "abc" and "DR"
                    // give "abcDR", and a missing attribute 2 with "DR" gives "nullDR". Messages
                    // that match in all three attributes get the same RecentChatId.
                    entity.setId(new RecentChatId(TYPE_ID, message.getStringAttribute(4), new StringBuffer().append(message.getStringAttribute(2)).append(message.getStringAttribute(3)).toString()));
                    entity.setPriority(99999);
                    entity.setLastMessageId(message.getId().toString());
                    entity.setTopRecentChat(false);
                    entity.setParentType("BOX_TOP");
                    entity.setUnreadMessageCount(1);
                    recentChat = new RecentChat(entity, this);
                } catch (Exception e) {

                }
            }
        }
        return recentChat;
    }

    @Override
    public RecentChat getRecentChatFromOutgoingMessage(Context context, Message message, String recentChatId) {
        return null;
    }

    @Override
    public void startActivity(Activity activity, RecentChat recentChat) {
        // Nothing happens if the entry has no last message id or the message service cannot find
        // that message. The reloaded message, not the entry, supplies the request data.
        if (recentChat.getLastMessageId() != null) {
            EltetecApplication application = (EltetecApplication) activity.getApplication();
            Message message = application.getMessageService().getMessage(recentChat.getLastMessageId());
            if (message != null) {
                // Any exception from handComment is printed and the tap is ignored. This includes
                // an attribute 3 value that is not a CommentType constant name.
                try {
                    handComment(activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handComment(final Activity activity, Message message) throws Exception {
        JSONObject parms = new JSONObject();
        // valueOf needs the exact constant name. The switch sets url and the period key only for
        // DR, DP and WR.
        final CommentType type = CommentType.valueOf(message.getStringAttribute(3));
        CmdUrl url = null;
        switch (type) {
            // DR and DP send attribute 2 under "date"; WR sends it under "week".
            case DR:
                url = CmdUrl.getUserDailyWorkWithComments;
                JsonUtil.setString(parms, "date", message.getStringAttribute(2));
                break;
            case DP:
                url = CmdUrl.findUserDailyPlanItemsWithComments;
                JsonUtil.setString(parms, "date", message.getStringAttribute(2));
                break;
            case WR:
                url = CmdUrl.getUserWeekDataWithComments;
                JsonUtil.setString(parms, "week", message.getStringAttribute(2));
                break;
        }
        // userId is attribute 4, the same value used as the entry's id part.
        JsonUtil.setString(parms, "userId", message.getStringAttribute(4));
        // The call goes through an Invoke bound to the activity and returns its outcome through
        // the callbacks. type is final so that the success callback can pick the parser.
        Invoke inv = new Invoke(activity);
        inv.getEntCommandCall().jsonInvoke(url, parms, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {
                try {
                    // A screen opens only for a reply with success true and a "messages" key. Any
                    // other reply, or an exception while reading or parsing it, ends with at most
                    // a printed trace.
                    if (ret.getBoolean("success") && ret.has("messages")) {
                        // Each CommentType maps to its own JsonUtil reader: getBoxPaper for DR,
                        // getBoxPlan for DP and getBoxWeek for WR. The object it returns opens its
                        // comment activity on the same activity.
                        switch (type) {
                            case DR:
                                JsonUtil.getBoxPaper(ret).createCommetntActivity(activity);
                                break;
                            case DP:
                                JsonUtil.getBoxPlan(ret).createCommetntActivity(activity);
                                break;
                            case WR:
                                JsonUtil.getBoxWeek(ret).createCommetntActivity(activity);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                // A failed call shows the error as a toast on the activity.
                ToastUtil.showToast(activity, e);
            }
        });
    }

    @Override
    public Drawable getIcon(Context context, RecentChat recentChat) {
        // A new bitmap is decoded from the box_comment drawable on every call.
        return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.box_comment));
    }

}
