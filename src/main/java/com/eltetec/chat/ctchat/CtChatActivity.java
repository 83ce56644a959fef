/*
 * Chat screen for one process instance, whose id is msgOwn. onCreate wires the title bar and input
 * bar, then fetches the task from the server; the server callback stores it in ctTask and calls
 * refView. refView uses the task state to show or hide the input bar and to rebuild the grid of
 * function buttons and the header rows above the message list. Tapping a function either calls the
 * server directly, opens a single-field image, voice or sign-in screen, or hands off to
 * CtService.doFunction. Incoming and synchronized messages of the matching type for this instance
 * update ctTask from the stored message's attributes, with no server round trip, and redraw.
 * initTopView must run before any refresh because refView and the failure callback use handRel.
 */
package com.eltetec.chat.ctchat;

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

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.chat.bpmchat.BpmDetial;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemType;
import com.eltetec.chat.ctchat.ctmodel.CtExecutes;
import com.eltetec.chat.ctchat.ctmodel.CtFunction;
import com.eltetec.chat.ctchat.ctmodel.CtState;
import com.eltetec.chat.ctchat.ctmodel.CtTask;
import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturn;
import com.eltetec.chat.ctchat.ctmodel.MVDef;
import com.eltetec.entity.MessageProperties;
import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.res.R;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.SyreniaPopWindow;
import com.eltetec.widgets.msgchatviewhandlers.BpmChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtDoFunctionReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtDoFunctionSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtDoFunctionSpecialReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtDoFunctionSpecialSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncImgOutogoigDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncImgOutogoigUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncImgOutogoigVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncImgReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncSentSignInMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncSignInReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CtFuncVoiceSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程聊天界面
 */
public class CtChatActivity extends AbstractChatActivity {
    /**
     * 顶层显示的标题
     */
    private TextView mTextViewTitle;
    /**
     * 顶层显示的View
     */
    private LinearLayout topDetialView;
    /**
     * 流程处理View
     */
    private RelativeLayout handRel;
    /**
     * 任务信息
     */
    private CtTask ctTask;
    /**
     * 获取参与者功能
     */
    private CtFunction showParticipantFunction = null;

    /**
     * initTopView comes before getCtTask, so handRel and gridView are bound before the fetch
     * callback or refView touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopView();
        getCtTask(true, null);
        //处理离线消息
        //处理业务信息
        BusinessOfflineMsg businessOfflineMsg = application.getBusinessOfflineMsgServer().getAbsentMsg(62);
        if (businessOfflineMsg != null) {
            businessOfflineMsg.requestAbsentMsg(application.getUserPreference().getUserInfo().getCompanyAccountId(), msgOwn, compId);
        }
    }

    @Override
    protected String orderMsg() {
        // Uses the ordering constant inherited from the base chat activity.
        return ORDER_BY_TIME;
    }

    /**
     * true, or no task loaded yet, fetches the whole task from the server, whose callback refreshes
     * the view; otherwise false patches the task from the given message and refreshes at once.
     */
    private void getCtTask(boolean invoke, String msgId) {
        if (invoke || ctTask == null) {
            invokeCtTask();
        } else {
            getCtTaskFromMsg(msgId);
            refView();
        }
    }

    /**
     * Patches the cached ctTask in place from a locally stored message. An empty id, or no stored
     * message, leaves the task unchanged, and refView then redraws the old data. CtState.valueOf
     * needs the exact enum constant name.
     */
    private void getCtTaskFromMsg(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            Message msg = application.getMessageService().getMessage(msgId);
            if (msg != null) {
                ctTask.setCurrentHandleUserGlobalId(msg.getStringAttribute(206));
                ctTask.setCurrentHandleUserId(msg.getStringAttribute(205));
                ctTask.setState(CtState.valueOf(msg.getStringAttribute(203)));
                ctTask.setTaskName(msg.getStringAttribute(204));
                // The model string is stored before the function list is parsed, because each
                // CtFunction.fromJson below reads it back through getCtExecutes().getModelStr().
                ctTask.getCtExecutes().setModelStr(msg.getStringAttribute(220));
                //设置流程详细信息
                if (msg.getStringAttribute(223) != null) {
                    try {
                        List<BpmDetial> bpmDetialList = BpmDetial.getBpmDetials(new JSONArray(msg.getStringAttribute(223)));
                        bpmDetialList.addAll(ctTask.appendCtDetialList(this));
                        ctTask.setCtDetialList(bpmDetialList);
                    } catch (JSONException e) {
                        Logger.e(e.getMessage(), e);
                        ctTask.setCtDetialList(ctTask.appendCtDetialList(this));
                    }
                }
                // The function list is replaced only when the attribute is present. Any parse
                // error leaves an empty list, so the grid then shows only the photo, camera and
                // file entries.
                if (msg.getStringAttribute(224) != null) {
                    try {
                        JSONArray fArr = new JSONArray(msg.getStringAttribute(224));
                        List<CtFunction> functions = new ArrayList<>();
                        for (int i = 0; i < fArr.length(); i++) {
                            CtFunction ctFunction = new CtFunction();
                            ctFunction.fromJson(ctTask.getCtExecutes().getModelStr(), ctTask.getCtExecutes().getModelViewDef().getModelDefStr(), fArr.getJSONObject(i));
                            // Each function's executes carries its action name as its title.
                            ctFunction.getCtExecutes().setTitle(ctFunction.getActionName());
                            functions.add(ctFunction);
                        }
                        ctTask.setCtFunctionList(functions);
                    } catch (Exception e) {
                        Logger.e(e.getMessage(), e);
                        ctTask.setCtFunctionList(new ArrayList<CtFunction>());
                    }
                }
            }
        }
    }

    /**
     * Loads the full task for instanceId = msgOwn. When the server returns success = true, a
     * freshly parsed CtTask replaces ctTask. When success is false, the old task and view are left
     * as they were. Parse errors are only printed.
     */
    private void invokeCtTask() {
        Invoke invoke = new Invoke(this);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.getCtDisplayView, JsonUtil.toJsonObject("instanceId", msgOwn),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            if (ret.getBoolean("success")) {
                                ctTask = new CtTask();
                                ctTask.fromJson(CtChatActivity.this, ret.getJSONObject("messages"));
                                refView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // On a network failure the screen hides its action areas, just as refView
                        // does when no task is present.
                        handRel.setVisibility(View.GONE);
                        hideBottomView();
                        ToastUtil.showToast(CtChatActivity.this, 1, "获取流程信息失败");
                    }
                });
    }

    /**
     * 刷新顶层动作
     */
    private void refView() {
        // Three cases. A missing task or state hides the actions and toasts an error, without
        // touching the header. A Running state shows the input bar and rebuilds the function grid.
        // Any other state hides the actions and drops the participant menu entry.
        if (ctTask == null || ctTask.getState() == null) {
            handRel.setVisibility(View.GONE);
            hideBottomView();
            ToastUtil.showToast(this, 1, "获取流程信息失败");
            return;
        } else if (ctTask.getState() == CtState.Running) {
            handRel.setVisibility(View.VISIBLE);
            createFunctionViews();
        } else {
            handRel.setVisibility(View.GONE);
            hideBottomView();
            // Clearing this stops the title menu from offering the participant function for a task
            // that is no longer running.
            showParticipantFunction = null;
        }
        // The header is rebuilt in both the Running and non-running cases.
        setTopDetialView();
    }

    /**
     * 设置顶层视图
     */
    private void setTopDetialView() {
        // Clears the header and re-adds one row per non-null detail, each with a label, value and
        // icon, then ends with a divider. Any exception stops the rebuild part way, leaving only
        // the rows already added.
        try {
            if (topDetialView != null) {
                topDetialView.removeAllViews();
            }
            if (ctTask != null) {
                // The display name is resolved by CtService from the starter's global id and the
                // definition name. A null or empty result shows a blank title.
                String title = CtService.getInstance(this).toCtDefName(ctTask.getStartUserGlobalId(), ctTask.getCtDefName());
                mTextViewTitle.setText(TextUtils.isEmpty(title) ? "" : title);
                if (ctTask.getCtDetialList(this) != null) {
                    for (BpmDetial bpmDetial : ctTask.getCtDetialList(this)) {
                        if (bpmDetial != null) {
                            View v = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
                            ((TextView) v.findViewById(R.id.label)).setText(bpmDetial.getLabel() + ":");
                            ((TextView) v.findViewById(R.id.value)).setText(bpmDetial.getValue());
                            // The generic icon is used when a detail has no type. toImageId also
                            // falls back to it when the name has no matching drawable.
                            int imgid = R.drawable.bpm_topview_other;
                            if (bpmDetial.getType() != null) {
                                imgid = toImageId(bpmDetial.getType().getDrawableName());
                            }
                            ((ImageView) v.findViewById(R.id.icon)).setBackgroundResource(imgid);
                            topDetialView.addView(v);
                        }
                    }
                    // The divider is a 2-pixel-high, full-width line. It is added whenever the
                    // detail list is non-null, even if the list is empty.
                    View view = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.height = 2;
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.nr_line);
                    topDetialView.addView(view);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a static field of R.drawable by name through reflection and returns its int value.
     * For example, a name matching a declared drawable yields that resource id, while an unknown
     * name yields bpm_topview_other. A null name throws NullPointerException, which this method
     * does not catch; setTopDetialView's catch handles it.
     */
    private int toImageId(String imgName) {
        try {
            Field field = R.drawable.class.getDeclaredField(imgName);
            return field.getInt(R.drawable.class);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return R.drawable.bpm_topview_other;
        }
    }

    /**
     * Rebuilds the grid items on every refresh. Positions 0 to 2 are always photo, camera and
     * file. Server functions follow in list order, skipping null items and items with a null id.
     * The _showParticipant function is moved to the title menu instead. For example, functions [A,
     * _showParticipant, B] give A at position 3 and B at position 4.
     */
    private void createFunctionViews() {
        showParticipantFunction = null;
        final ArrayList<ItemInfo> mDate = new ArrayList<>();
        mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
        mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
        mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
        if (ctTask.getCtFunctionList() != null) {
            for (CtFunction item : ctTask.getCtFunctionList()) {
                if (item != null && item.getId() != null) {
                    // Only an exact match on the invoke id "_showParticipant" is routed to the
                    // menu. If several match, the last one wins.
                    if (!TextUtils.isEmpty(item.getInvokeId()) && item.getInvokeId().equals("_showParticipant")) {
                        showParticipantFunction = item;
                        continue;
                    }
                    // The grid item keeps the function id, so a click can map its position back to
                    // the CtFunction.
                    mDate.add(new ItemInfo(item.getId(), ChatTypeEnum.ct_function, item.getIcon().toImgId(), item.getName()));
                }
            }
        }
        //ExpandChatWays 的点击事件
        ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
            @Override
            public void onItemClickL(ChatTypeEnum type, int position) {
                try {
                    if (type != null) {
                        switch (type) {
                        case type_camera:
                            // Camera and gallery open only when FileUtils reports the storage card
                            // as usable; otherwise the tap does nothing.
                            if (FileUtils.isStorageCardRd(CtChatActivity.this)) {
                                startSystemCameraActivity();
                            }
                            break;
                        case type_photo:
                            if (FileUtils.isStorageCardRd(CtChatActivity.this)) {
                                Intent intent = new Intent(CtChatActivity.this, PhotoSelectActivity.class);
                                // The photo picker is capped at 6 images.
                                intent.putExtra("maxCount", 6);
                                startActivityForResult(intent, GET_IMG);
                            }
                            break;
                        case type_file:
                            Intent it = new Intent(CtChatActivity.this, FileListActivity.class);
                            startActivityForResult(it, OPEN_FILE);
                            break;
                        case ct_function:
                            // The chat panel is hidden before the function runs. The clicked grid
                            // position is resolved to an id through mDate, then matched against
                            // ctTask's current function list. The first function with an equal id
                            // runs; if none matches, nothing happens.
                            hidChatView();
                            for (CtFunction function : ctTask.getCtFunctionList()) {
                                if (mDate.get(position).getId().equals(function.getId())) {
                                    doCtFunction(function);
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        gridView.setClick(this, itemClickL, mDate);
    }


    /**
     * 执行功能
     * @param function
     */
    private void doCtFunction(final CtFunction function) {
        // Picks one of three routes. A function with no model view definition, no entry condition
        // and no handle users calls the server directly with these params. A single Image, Voice
        // or SignIn field opens its dedicated screen. Everything else goes to
        // CtService.doFunction.
        JSONObject params = JsonUtil.toJsonObject("instanceId", msgOwn, "functionId", function.getId(), "params", new JSONObject());
        CtExecutes ctExecutes = function.getCtExecutes();
        if (ctExecutes.getModelViewDef() == null
                && ctExecutes.getIntoCondition() == null
                && ctExecutes.getHandleUsers() == null) {
            doFunctionFromReturnData(function, params);
        } else {
            if (ctExecutes.getModelViewDef() != null && ctExecutes.getModelViewDef().getViewDefStr() != null) {
                MVDef mvDef = CtService.getInstance(this).toMVDef(ctExecutes.getModelViewDef().getModelDefStr(), ctExecutes.getModelViewDef().getViewDefStr());
                if (mvDef != null && mvDef.getModelDef() != null && mvDef.getViewDef() != null) {
                    //处理只有一个参数的情况
                    if (mvDef.getViewDef().getItemDefs().length == 1) {
                        EditItemDef itemDef = mvDef.getViewDef().getItemDefs()[0];
                        if (EditItemType.Image == itemDef.getType()
                                || EditItemType.Voice == itemDef.getType()
                                || EditItemType.SignIn == itemDef.getType()) {
                            // These bundle keys are shared by the image screen, the voice screen
                            // and the sign-in builder. The bound field tells the target screen
                            // which model field to fill.
                            Bundle b = new Bundle();
                            b.putString("INSTANCE_ID", msgOwn);
                            b.putSerializable("CT_EXECUTES", function.getCtExecutes());
                            b.putString("FUNCTION_ID", function.getId());
                            b.putString("FIELD_ID", itemDef.getBindField());
                            b.putString("title", function.getActionName());
                            switch (itemDef.getType()) {
                            case Image:
                                Intent intent = new Intent(this, CtFunctionImageActivity.class);
                                intent.putExtras(b);
                                startActivity(intent);
                                break;
                            case Voice:
                                Intent it = new Intent(this, CtFunctionVoiceActivity.class);
                                it.putExtras(b);
                                startActivity(it);
                                break;
                            case SignIn:
                                SignInBuilder.createSignIn(SType.CtSign).startSign(this, b);
                                break;
                            default:
                                break;
                            }
                            // Returning here keeps CtService.doFunction from also running for the
                            // same function.
                            return;
                        }
                    }
                }
            }
            // This is reached when the view definition or its string is missing, when MVDef
            // parsing yields null parts, or when the single item is of another type.
            // Long.parseLong throws if msgOwn is not a decimal number.
            CtService.getInstance(this).doFunction(this, Long.parseLong(msgOwn), function.getId(), function.getCtExecutes());
        }
    }

    /**
     * 执行功能并显示返回数据
     * @param function
     * @param params
     */
    private void doFunctionFromReturnData(final CtFunction function, JSONObject params) {
        // Calls doFunctionCt and inspects the returned messages. A missing instance or instance id
        // shows a failure toast. When the return data has both a type and data, it opens
        // DoFunctionListReturnActivity titled with the action name. Otherwise nothing is shown. A
        // network failure toasts the exception message.
        new Invoke(this).getEntCommandCall().jsonInvoke(CmdUrl.doFunctionCt, params, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    if (ret.getBoolean("success") && ret.has("messages")) {
                        DoFunctionReturn doFunctionReturn = new DoFunctionReturn();
                        doFunctionReturn.fromJson(ret.getJSONObject("messages"));
                        if (doFunctionReturn.getInstanceDto() == null || doFunctionReturn.getInstanceDto().getId() == null) {
                            ToastUtil.showFailToast(CtChatActivity.this);
                        } else if (doFunctionReturn.getReturnData().getType() != null
                                && doFunctionReturn.getReturnData().getData() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DoFunctionReturnData", doFunctionReturn.getReturnData());
                            Intent intent = new Intent(CtChatActivity.this, DoFunctionListReturnActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("title", function.getActionName());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(CtChatActivity.this, 0, e.getMessage());
            }
        });
    }

    /**
     * Binds the title bar, input bar and grid. The input bar starts hidden until refView sees a
     * Running task. gridView is assigned here because createFunctionViews uses it.
     */
    private void initTopView() {
        handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
        handRel.setVisibility(View.GONE);
        gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
        mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
        mTextViewTitle.setVisibility(View.VISIBLE);
        final ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_menu);
        imgMenu.setVisibility(View.VISIBLE);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu ignores taps until a task has loaded.
                if (ctTask == null) {
                    return;
                }
                List<SyreniaPopWindow.PopItem> list = new ArrayList<>();
                // The participant entry is listed first, and only while refView has kept a Running
                // task's _showParticipant function.
                if (showParticipantFunction != null) {
                    list.add(new SyreniaPopWindow.PopItem(showParticipantFunction.getName(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doCtFunction(showParticipantFunction);
                                }
                            }));
                }
                list.add(new SyreniaPopWindow.PopItem(getResources().getString(R.string.bpm_detial), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The executes title is switched to the detail label for the detail
                        // screen, then restored right after showCtDetial returns, so later users
                        // of ctTask see the original title.
                        final String title = ctTask.getCtExecutes().getTitle();
                        ctTask.getCtExecutes().setTitle(getResources().getString(R.string.bpm_detial));
                        CtService.getInstance(CtChatActivity.this).showCtDetial(CtChatActivity.this, ctTask.getCtExecutes());
                        ctTask.getCtExecutes().setTitle(title);
                    }
                }));
                new SyreniaPopWindow(CtChatActivity.this, list.toArray(new SyreniaPopWindow.PopItem[list.size()])).show(imgMenu);
            }
        });
    }

    @Override
    protected MessageViewTemplate[] getMessageViewTemplates() {
        // These templates are the message renderers this chat supplies. They add process-function,
        // special, voice, sign-in and image variants to the plain text, image, file and voice
        // ones.
        return new MessageViewTemplate[] { new SentTextMessageViewTemplate(),
                new CtChatTextReceivedMessageViewTemplate(), new OutogoigImageUploadingMessageViewTemplate(),
                new OutogoigImageDownloadingMessageViewTemplate(), new OutogoigImageVaildMessageViewTemplate(),
                new CtChatImageReceivedMessageViewTemplate(), new OutogoigFileValidMessageViewTemplate(),
                new OutogoigFileUploadingMessageViewTemplate(), new OutogoigFileDownloadingMessageViewTemplate(),
                new BpmChatFileReceivedMessageViewTemplate(), new SentVoiceMessageViewTemplate(),
                new CtChatVoiceReceivedMessageViewTemplate(),
                //执行流程功能
                new CtDoFunctionSentMessageViewTemplate(), new CtDoFunctionReceivedMessageViewTemplate(),
                new CtDoFunctionSpecialSentMessageViewTemplate(), new CtDoFunctionSpecialReceivedMessageViewTemplate(),
                new CtFuncVoiceSentMessageViewTemplate(), new CtFuncVoiceReceivedMessageViewTemplate(),
                //签到
                new CtFuncSentSignInMessageViewTemplate(), new CtFuncSignInReceivedMessageViewTemplate(),
                new CtFuncImgOutogoigUploadingMessageViewTemplate(), new CtFuncImgOutogoigDownloadingMessageViewTemplate(),
                new CtFuncImgOutogoigVaildMessageViewTemplate(), new CtFuncImgReceivedMessageViewTemplate(),
        };
    }

    @Override
    protected String getCompId(Context applicationContext, String msgOwn) {
        // msgOwn is not used; every process chat uses CtService's domain as its component id, and
        // that value is checked against incoming messages as compId.
        return CtService.getInstance(applicationContext).getCtDomain();
    }

    @Override
    protected int getMsgType() {
        // This is the same message type that onReceiveMessage and onReceiveSynchronizeMessage test
        // for.
        return 1;
    }

    @Override
    protected String getRecentTypeId() {
        return "CT_EXP";
    }

    @Override
    protected void setSpecialAttribute(Message msg) {

    }

    /**
     * Creates topDetialView, the container that setTopDetialView fills. Until this runs,
     * topDetialView is null.
     */
    @Override
    protected View getListHeaderView(Context applicationContext) {
        //添加头部的视图
        View view = LayoutInflater.from(applicationContext).inflate(R.layout.bpm_chat_head, null);
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.linear_head);
        topDetialView = (LinearLayout) getLayoutInflater().inflate(R.layout.bpm_chat_headview, null);
        rootView.addView(topDetialView);
        return view;
    }

    @Override
    protected List<MessageProperties> queryMessages(int start, int limit) {
        return null;
    }

    @Override
    protected int getCount() {
        return -1;
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Null messages are dropped before the base class sees them.
        if (message == null) {
            return;
        }
        super.onReceiveMessage(message);
        // A message from this instance's id and component, with message type 1 and business type
        // 10, updates the task from the stored message instead of refetching it from the server.
        if (message.getFrom().getId().equals(msgOwn) && message.getFrom().getComponentId().equals(compId)
                && message.getMessageType() == 1 && message.getBusinessType() == 10) {
            getCtTask(false, message.getId().toString());
        }
    }

    @Override
    public void onReceiveSynchronizeMessage(Message message) {
        if (message == null) {
            return;
        }
        super.onReceiveSynchronizeMessage(message);
        // This is the same check as in onReceiveMessage, but it matches the recipient instead of
        // the sender.
        if (message.getTo().getId().equals(msgOwn) && message.getTo().getComponentId().equals(compId)
                && message.getMessageType() == 1 && message.getBusinessType() == 10) {
            getCtTask(false, message.getId().toString());
        }
    }
}
