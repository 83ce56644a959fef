/*
 * Drives a chat screen built around one special message of business type 10, whose attributes
 * supply the title, a menu plan, flags and the parameters for remote calls. On create it looks up
 * that message, reads its flags and fetches display fields and actions remotely through
 * InterconnectService. Later type-10 or type-1 messages instead re-read them from the stored
 * message by id. The resulting CusChatInfo drives refView: the header lists the fields and, unless
 * the chat is closed, the input bar's expand grid gains one button per action. An action button
 * either opens a web app or sends a command and toasts the outcome.
 */
package com.eltetec.chat.interchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.location.LocationInfo;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DefaultDialog;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.msgchatviewhandlers.InterChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterConnectChatReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterDoFunctionReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.InterDoFunctionSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.widgets.webapp.WebAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterConnectChatActivity extends AbstractChatActivity {
    /**
     * The business-type-10 message. Its attributes 200, 204, 205, 206 and 207 feed the title,
     * menu, flags and call parameters. It is null until found, and init, the remote calls and the
     * action handlers dereference it.
     */
    private Message firstMsg = null;
    /**
     * Set by init from byte attribute 205 of firstMsg. It is passed to every remote call and web
     * app launch, and when true it adds a session-bind extension to outgoing messages.
     */
    private boolean interEnt = false;
    /**
     * Latest parsed fields and actions. getInterFromMsg and invokeCtTask replace it with a new
     * instance and never merge into it. Null makes refView hide the input and show a failure
     * toast.
     */
    private CusChatInfo cusChatInfo;


    /**
     * The input bar. initTopView hides it, and refView shows it only for a loaded chat that is not
     * closed.
     */
    private RelativeLayout handRel;
    private TextView mTextViewTitle;
    private TextView menu;

    @Override
    protected MessageViewTemplate[] getMessageViewTemplates() {
        // Pairs sent and received templates for text, do-function, file, image, voice and location
        // messages. The received side uses the Inter-specific templates.
        return new MessageViewTemplate[]{
                new SentTextMessageViewTemplate(),
                new InterChatTextReceivedMessageViewTemplate(),
                new InterDoFunctionSentMessageViewTemplate(),
                new InterDoFunctionReceivedMessageViewTemplate(),
                new OutogoigFileValidMessageViewTemplate(),
                new OutogoigFileUploadingMessageViewTemplate(),
                new OutogoigFileDownloadingMessageViewTemplate(),
                new InterChatFileReceivedMessageViewTemplate(),
                new OutogoigImageUploadingMessageViewTemplate(),
                new OutogoigImageDownloadingMessageViewTemplate(),
                new OutogoigImageVaildMessageViewTemplate(),
                new InterChatImageReceivedMessageViewTemplate(),
                new SentVoiceMessageViewTemplate(),
                new InterChatVoiceReceivedMessageViewTemplate(),
                new SentLocationMessageViewTemplate(), new InterConnectChatReceivedMessageViewTemplate()};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the offline-message server to request messages missed for this owner and component.
        // It is skipped when getAbsentMsg(64) returns null.
        BusinessOfflineMsg offlineMsg = application.getBusinessOfflineMsgServer().getAbsentMsg(64);
        if (offlineMsg != null) {
            offlineMsg.requestAbsentMsg(compId, msgOwn, compId);
        }
        // Without the type-10 message no views are initialised and nothing is fetched. That waits
        // until a type-10 message arrives through onReceiveMessage or onReceiveSynchronizeMessage.
        firstMsg = InterconnectService.getInstance(InterConnectChatActivity.this).findFirstMsg(msgOwn, compId);
        if (firstMsg != null) {
            init();
            // true selects the remote fetch, so the null message id is never read on this path.
            getEnter(true, null);
        }
    }

    private void init() {
        // Must run before anything that passes interEnt. It is re-run whenever firstMsg is
        // replaced.
        interEnt = firstMsg.getByteAttribute(205) == 1;
        initTopView();
    }

    /**
     * The remote path updates the view asynchronously, from invokeCtTask's callback. The local
     * path parses the stored message and refreshes at once.
     */
    private void getEnter(boolean getByHttp, String msgId) {
        if (getByHttp) {
            invokeCtTask();
        } else {
            getInterFromMsg(msgId);
            refView();
        }
    }

    private void refView() {
        // A closed chat still gets its header rows. Only the input bar and bottom view are hidden,
        // and no action buttons are built.
        if (cusChatInfo == null) {
            handRel.setVisibility(View.GONE);
            hideBottomView();
            ToastUtil.showToast(InterConnectChatActivity.this, 1, "获取流程信息失败");
        } else {
            if (cusChatInfo.isClosed()) {
                handRel.setVisibility(View.GONE);
                hideBottomView();
            } else {
                handRel.setVisibility(View.VISIBLE);
                createFunctionViews();
            }
            setTopDetialView();
        }
    }

    private void createFunctionViews() {
        // The order here fixes the positions the click listener receives as arg1. Four built-in
        // entries take positions 0 to 3, and action buttons follow in list order.
        final ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
        mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
        mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
        mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
        mDate.add(new ItemInfo(ChatTypeEnum.type_send_location, R.drawable.expand_chat_ways_send_location));
        // Example: with two actions that both have an instance id, positions 4 and 5 hold ids
        // FUNCTION_0 and FUNCTION_1.
        for (CusChatAction cusChatAction : cusChatInfo.getChatActions()) {
            if (cusChatAction != null && cusChatAction.getInstanceId() != null) {
                mDate.add(new ItemInfo(cusChatAction.get_id(), ChatTypeEnum.ct_function, cusChatAction.getActionIcon().toImgId(), cusChatAction.getActionName()));
            }
        }
        ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
            @Override
            public void onItemClickL(ChatTypeEnum type, int arg1) {
                if (type != null) {
                    try {
                        switch (type) {
                            case type_file:
                                Intent it = new Intent(InterConnectChatActivity.this,
                                        FileListActivity.class);
                                startActivityForResult(it, OPEN_FILE);
                                break;
                            case type_photo:
                                if (FileUtils.isStorageCardRd(InterConnectChatActivity.this)) {
                                    Intent intent = new Intent(InterConnectChatActivity.this, PhotoSelectActivity.class);
                                    // Limits photo selection to 6 images. Results for request
                                    // codes OPEN_FILE and GET_IMG are left to the superclass, because only
                                    // GET_LOC is handled here.
                                    intent.putExtra("maxCount", 6);
                                    startActivityForResult(intent, GET_IMG);
                                }
                                break;
                            case type_camera:
                                if (FileUtils.isStorageCardRd(InterConnectChatActivity.this)) {
                                    startSystemCameraActivity();
                                }
                                break;
                            case type_send_location:
                                Intent intentLoc = new Intent(InterConnectChatActivity.this,
                                        LocationActivity.class);
                                startActivityForResult(intentLoc, GET_LOC);
                                break;
                            // Hides the chat panel, then maps the clicked position back to its
                            // action by comparing ids. Only the first match runs.
                            case ct_function:
                                hidChatView();
                                for (CusChatAction cusChatAction : cusChatInfo.getChatActions()) {
                                    // Example: clicking position 5 reads id FUNCTION_1 from mDate
                                    // and runs the action whose get_id() returns FUNCTION_1.
                                    if (mDate.get(arg1).getId().equals(cusChatAction.get_id())) {
                                        doCtFunction(cusChatAction);
                                        break;
                                    }
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // gridView is the inherited field that initTopView assigns, so initTopView must have run
        // before this.
        gridView.setClick(this, itemClickL, mDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs before the result-code check, so the superclass also sees cancelled results.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case GET_LOC:
                LocationInfo info = (LocationInfo) data.getSerializableExtra("loc");
                // Builds a text message of this screen's message type addressed to msgOwn/compId.
                // Attributes 13, 11 and 12 carry the latitude, longitude and address from
                // LocationActivity's "loc" extra.
                Message message = messageService.getDefaultMessage("[位置]", getMsgType(), 2, new PeerId(msgOwn, compId));
                message.setIntAttribute(13, info.getLatitude());
                message.setIntAttribute(11, info.getLongitude());
                message.setStringAttribute(12, info.getAddress());
                messageService.sendMessage(message);
                break;
            default:
                break;
        }

    }

    @Override
    protected String orderMsg() {
        // Also used as the ORDER BY argument in queryMessages.
        return ORDER_BY_TIME;
    }

    private void doCtFunction(CusChatAction action) {
        // An action without a recognised type, which setActions leaves as null, does nothing.
        if (action.getType() != null) {
            switch (action.getType()) {
                case Call:
                    callAction(action);
                    break;
                case View:
                    // Opens the action's web app with its instance, app, url and launch options,
                    // and passes firstMsg attributes 206 and 207 in that order.
                    WebAppActivity.startWebapp(this,
                            action.getInstanceId(),
                            action.getAppId(),
                            action.getUrl(),
                            action.getLaunchOptions(),
                            interEnt ? true : false,
                            firstMsg.getStringAttribute(206),
                            firstMsg.getStringAttribute(207));
                    break;
            }
        }
    }

    private void callAction(final CusChatAction action) {
        // An action with a null or empty command is ignored. Only a non-empty command leads to a
        // remote call.
        if (!TextUtils.isEmpty(action.getCommand())) {
            // With allowConfirm the call runs only when the dialog's confirm button is clicked.
            // The action name is the dialog title and the confirm message its body.
            if (action.isAllowConfirm()) {
                new DefaultDialog(this, action.getActionName(), action.getConfirmMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeAction(action);
                    }
                }).showD();
            } else {
                invokeAction(action);
            }
        }
    }

    private void invokeAction(final CusChatAction action) {
        // Passes attribute 207 before 206, the same order as invokeCtTask. The loading text is
        // shown while the call runs.
        InterconnectService.getInstance(this).call(interEnt, firstMsg.getStringAttribute(207), firstMsg.getStringAttribute(206), getResources().getString(R.string.loading),
                new AttributeInit() {
                    @Override
                    public void init(Command command) {
                        // Command id 255 carries the command name in attribute 1 and a JSON
                        // payload in attribute 2.
                        command.setCommandId(255);
                        // Example: a command "approve" is sent as "ext.approve", and attribute 2
                        // becomes {"id": msgOwn}.
                        command.setStringAttribute(1, "ext." + action.getCommand());
                        command.setStringAttribute(2, JsonUtil.toJsonObject("id", msgOwn).toString());
                    }
                }, new SuccessCallback<Command>() {
                    @Override
                    public void onResult(Command ret) {
                        try {
                            // The reply's attribute 1 must be JSON with a boolean "success".
                            // Unparsable text or a missing key throws JSONException and shows the
                            // failure toast, the same as success false.
                            JSONObject json = new JSONObject(ret.getStringAttribute(1));
                            if (json.getBoolean("success")) {
                                ToastUtil.showSuccessToast(InterConnectChatActivity.this);
                            } else {
                                ToastUtil.showFailToast(InterConnectChatActivity.this);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showFailToast(InterConnectChatActivity.this);
                        }

                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.showFailToast(InterConnectChatActivity.this);
                    }
                });
    }

    /**
     * Created in getListHeaderView and filled by setTopDetialView, which rebuilds its rows each
     * time.
     */
    private LinearLayout topDetialView;

    private void setTopDetialView() {
        try {
            // Clearing first keeps repeated refreshes from stacking duplicate rows.
            if (topDetialView != null) {
                topDetialView.removeAllViews();
            }

            if (cusChatInfo != null) {
                // The title comes from firstMsg attribute 200. null or empty shows as blank.
                String title = firstMsg.getStringAttribute(200);
                mTextViewTitle.setText(TextUtils.isEmpty(title) ? "" : title);
                if (cusChatInfo.getDisplayFields() != null) {
                    for (CusChatDisplayField displayField : cusChatInfo.getDisplayFields()) {
                        if (displayField != null) {
                            // One header row per non-null field, shown as "name:" and value with
                            // the icon hidden.
                            View vp = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
                            TextView label = (TextView) (vp.findViewById(R.id.label));
                            TextView value = (TextView) (vp.findViewById(R.id.value));
                            ImageView icon = (ImageView) (vp.findViewById(R.id.icon));
                            label.setText(displayField.getName() + ":");
                            value.setText(displayField.getValue());
                            icon.setVisibility(View.GONE);
                            topDetialView.addView(vp);
                        }
                    }
                    // A 2-pixel divider goes after the rows. The field list is never null, so it
                    // is added even when there are no fields.
                    View view = new View(this);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.height = 2;
                    view.setLayoutParams(lp);
                    view.setBackgroundResource(R.drawable.nr_line);
                    topDetialView.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean getClosed() {
        // The chat counts as closed only when the last special message has byte attribute 209
        // equal to 1. No such message means open.
        Message message = InterconnectService.getInstance(this).findLastSpecialMsg(msgOwn, compId);
        return message != null && message.getByteAttribute(209) == 1;
    }

    private void getInterFromMsg(String msgId) {
        // With an empty id or an unknown message, cusChatInfo keeps its previous value. refView
        // then shows the earlier state, or the failure toast if it is still null.
        if (!TextUtils.isEmpty(msgId)) {
            Message msg = application.getMessageService().getMessage(msgId);
            if (msg != null) {
                cusChatInfo = new CusChatInfo(getClosed());
                try {
                    // Fields are parsed before actions. Bad JSON in attribute 201 leaves an info
                    // with neither, and bad JSON in 208 leaves fields without actions.
                    cusChatInfo.setFields(new JSONArray(msg.getStringAttribute(201)));
                    cusChatInfo.setActions(new JSONArray(msg.getStringAttribute(208)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void invokeCtTask() {
        // Requests CmdUrl.getCustomChatInfo with {"id": msgOwn, "userId": my IM number}. The
        // result arrives in the callbacks below rather than as a return value.
        InterconnectService.getInstance(this).call(
                interEnt,
                firstMsg.getStringAttribute(207),
                firstMsg.getStringAttribute(206),
                getResources().getString(R.string.loading),
                CmdUrl.getCustomChatInfo,
                JsonUtil.toJsonObject("id", msgOwn, "userId", application.getContactService().getMyImNumber()),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            // When "success" is false nothing changes, so the input bar stays
                            // hidden from initTopView and no toast appears.
                            if (ret.getBoolean("success")) {
                                // Assigned before the payload is read. If parsing then throws, the
                                // new empty info stays but refView is skipped.
                                cusChatInfo = new CusChatInfo(getClosed());
                                if (ret.has("messages")) {
                                    // "messages" must hold both arrays. If either is missing,
                                    // getJSONArray throws and the screen is not refreshed. If
                                    // "messages" is absent, refView shows only the four built-in
                                    // buttons.
                                    JSONArray actions = ret.getJSONObject("messages").getJSONArray("actions");
                                    JSONArray fields = ret.getJSONObject("messages").getJSONArray("displayFields");
                                    cusChatInfo.setFields(fields);
                                    cusChatInfo.setActions(actions);
                                }
                                refView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        // Hides input and shows a failure toast. cusChatInfo is left untouched.
                        handRel.setVisibility(View.GONE);
                        hideBottomView();
                        ToastUtil.showToast(InterConnectChatActivity.this, 1, "获取信息失败");
                    }
                });
    }

    private void initTopView() {
        // Hidden until refView decides whether the chat is open.
        handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
        handRel.setVisibility(View.GONE);
        gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);

        mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
        mTextViewTitle.setVisibility(View.VISIBLE);
        menu = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        // Attribute 204 holds the menu plan, a JSON object describing the details web app.
        showMenu(firstMsg.getStringAttribute(204));
    }

    private void showMenu(String plan) {
        try {
            // The menu appears only for a non-null plan that parses as JSON and has "instanceId".
            // A plan that fails to parse throws before any branch and leaves the menu's visibility
            // as it was.
            if (plan != null && new JSONObject(plan).has("instanceId")) {
                menu.setVisibility(View.VISIBLE);
                menu.setText("详情");
                final JSONObject o = new JSONObject(plan);
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // appId, url and launchOptions are read only on click. If one is
                            // missing, getString throws and the click is swallowed without opening
                            // anything.
                            WebAppActivity.startWebapp(InterConnectChatActivity.this,
                                    o.getString("instanceId"),
                                    o.getString("appId"),
                                    o.getString("url"),
                                    o.getString("launchOptions"),
                                    interEnt,
                                    firstMsg.getStringAttribute(206),
                                    firstMsg.getStringAttribute(207));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                menu.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getListHeaderView(Context applicationContext) {
        // topDetialView is created here, so setTopDetialView can only add rows after the list
        // header has been built.
        View view = LayoutInflater.from(applicationContext).inflate(R.layout.bpm_chat_head, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_head);
        topDetialView = (LinearLayout) getLayoutInflater().inflate(R.layout.bpm_chat_headview, null);
        linearLayout.addView(topDetialView);
        return view;
    }

    @Override
    protected int getMsgType() {
        // Outgoing messages use type 1, and onReceiveMessage accepts only type 1.
        return 1;

    }

    @Override
    protected List<MessageProperties> queryMessages(int pageIndex, int pageSize) {
        // Loads one page of this conversation's messages ordered by time. Business type 10 is left
        // out because that message drives the header rather than the list. Returns null if the
        // query fails.
        List<MessageProperties> dataList = null;
        try {
            dataList = (List<MessageProperties>) application.getEntityManager()
                    .query(MessageProperties.class,
                            "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
                            new Object[]{msgOwn, compId, 10},
                            orderMsg(), pageIndex, pageSize);
        } catch (PersistException e) {
            Logger.e(
                    e.getMessage(), e);
        }
        return dataList;
    }

    @Override
    protected int getCount() {
        // Stays -1 when the count query fails.
        int msgCount = -1;
        try {
            msgCount = application.getEntityManager()
                    .count(MessageProperties.class,
                            "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
                            new Object[]{msgOwn, compId, 10});
        } catch (PersistException e) {
        }
        return msgCount;
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Accepts only type-1 messages sent from this conversation's owner and component. Anything
        // else is dropped without display.
        if (msg != null
                && msg.getFrom().getId().equals(msgOwn)
                && msg.getFrom().getComponentId().equals(compId)
                && msg.getMessageType() == 1) {
            // A new type-10 message replaces firstMsg, re-runs init and reloads fields and actions
            // from it. It is not passed to super, which matches its exclusion from the list.
            if (msg.getBusinessType() == 10) {
                firstMsg = msg;
                init();
                getEnter(false, msg.getId().toString());
            } else if (msg.getBusinessType() == 1) {
                super.onReceiveMessage(msg);
                if (firstMsg != null) {
                    getEnter(false, msg.getId().toString());
                }
            } else {
                super.onReceiveMessage(msg);
            }
        }
    }

    @Override
    public void onReceiveSynchronizeMessage(Message msg) {
        // Same handling as onReceiveMessage, but it matches on the recipient instead of the
        // sender.
        if (msg != null
                && msg.getTo().getId().equals(msgOwn)
                && msg.getTo().getComponentId().equals(compId)
                && msg.getMessageType() == 1) {
            if (msg.getBusinessType() == 10) {
                firstMsg = msg;
                init();
                getEnter(false, msg.getId().toString());
            } else if (msg.getBusinessType() == 1) {
                super.onReceiveSynchronizeMessage(msg);
                if (firstMsg != null) {
                    getEnter(false, msg.getId().toString());
                }
            } else {
                super.onReceiveSynchronizeMessage(msg);
            }
        }
    }

    @Override
    protected void setSpecialAttribute(Message msg) {
        // Only when interEnt is set, attaches a session-bind extension under key 7 whose requested
        // account is firstMsg attribute 206.
        if (interEnt) {
            InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
            ext.setRequestedAccountId(firstMsg.getStringAttribute(206));
            msg.getExtensions().addExtension(7, ext);
        }
    }

    @Override
    protected String getCompId(Context ctx, String userId) {
        // Ignores both arguments and takes the component id from the "INTER_COMP_ID" intent extra.
        return getIntent().getStringExtra("INTER_COMP_ID");
    }

    @Override
    protected String getRecentTypeId() {
        return "INTER_EXP";
    }
}
