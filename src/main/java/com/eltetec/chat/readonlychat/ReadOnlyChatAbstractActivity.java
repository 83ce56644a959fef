/*
 * Base screen for viewing a chat with no input bar. onCreate needs the msgOwn extra; without it a
 * failure toast is shown and the activity finishes before any view or adapter exists. With it, the
 * subclass supplies compId, the row templates and an optional list header, and a
 * ChatMessageAdapter is built on them. Lifecycle calls drive the adapter: onStart inits it and
 * registers the open chat with the recent-chat service, onStop clears that registration and stops
 * it, and onDestroy releases it. Download results are reported back as message status changes in
 * the adapter.
 */
package com.eltetec.chat.readonlychat;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltetec.res.R;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.message.ActivityChatUser;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class ReadOnlyChatAbstractActivity extends BaseActivity implements MsgListview.RequestListViewData, DownloadFileListener{
    /**
     * Intent extra key for the chat owner id; the screen cannot open without it.
     */
    public static final String MSG_OWN = "msgOwn";

    protected MsgListview mChatMsgListView;

    protected ChatMessageAdapter messageAdapter;

    protected String msgOwn;

    protected String compId;

    /**
     * Kept so onDestroy removes the same wrapped instance that onCreate registered.
     */
    private DownloadFileListener downloadFileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing owner ends here, leaving messageAdapter null, so the lifecycle methods that
        // use it without a check depend on the else branch having run.
        if (!getIntent().hasExtra(MSG_OWN)) {
            ToastUtil.showFailToast(this);
            finish();
        } else {
            msgOwn = getIntent().getStringExtra(MSG_OWN);
            // msgOwn must be read first because the subclass derives compId from it.
            compId = getCompId(getApplicationContext(), msgOwn);
            setContentView(R.layout.aciticty_chat);
            initView();
            findViewById(R.id.expand_chat_ways_lin).setVisibility(View.GONE);
            findViewById(R.id.activity_chat_inputBar).setVisibility(View.GONE);
            //add file download status listener

			downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
			// The wrapper is registered instead of this, which is why the wrapped instance must be
			// kept for removal.
			ServiceUtils.addDownloadFileListener(this, downloadFileListener);
        }
    }

    protected abstract String getCompId(Context applicationContext, String msgOwn);

    protected abstract int getMsgType();

    private ImageView mBackImg;

    /**
     * Wires the back button and the list's touch handling, then builds the adapter from the
     * subclass templates and attaches it to the list.
     */
    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.chat_titlebar_backimg);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Chat Message List View
        mChatMsgListView = (MsgListview) findViewById(R.id.activity_chat_msg_listView);
        mChatMsgListView.setRequestListViewData(this);
        // Forwards only ACTION_DOWN and ACTION_UP to the adapter; returning false leaves scrolling
        // and clicks to the list itself.
        mChatMsgListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                try {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
                            ChatMessageAdapter adapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
                            if (adapter != null) {
                                adapter.setEvent(ev.getAction());
                            }
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        if (mChatMsgListView.getAdapter() instanceof ChatMessageAdapter) {
                            ChatMessageAdapter adapter = (ChatMessageAdapter) mChatMsgListView.getAdapter();
                            if (adapter != null) {
                                adapter.setEvent(ev.getAction());
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage(), e);
                }
                return false;
            }
        });
        if (messageAdapter != null) {
            messageAdapter = null;
        }
        // The subclass templates decide how each message row is rendered.
        messageAdapter = new ChatMessageAdapter(this, mChatMsgListView, getMessageViewTemplates());
        View headView = getListHeaderView(getApplicationContext());
        // A null header from the subclass means the list has no header row.
        if (headView != null) {
            mChatMsgListView.addHeaderView(headView);
        }
        mChatMsgListView.setAdapter(messageAdapter);
        // Selecting the row count moves the list to its end.
        mChatMsgListView.setSelection(messageAdapter.getCount());
    }

    protected abstract MessageViewTemplate[] getMessageViewTemplates();

    protected abstract View getListHeaderView(Context applicationContext);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ServiceUtils.removeDownloadFileListener(this, downloadFileListener);

        if (messageAdapter != null) {
            messageAdapter.release();
            messageAdapter = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        messageAdapter.init();
        // While the screen is visible, the recent-chat service knows which owner, company and
        // message type are on screen.
        application.getRecentChatService().setActivityChatUser(new ActivityChatUser(msgOwn, compId, this.getMsgType()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop so the service no longer treats this chat as open.
        application.getRecentChatService().setActivityChatUser(null);
        messageAdapter.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first show.
        application.getMsgNotificationUtil().cancelNotificationView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        messageAdapter.stop();
    }


    @Override
    public void transferComplete(DownloadFile downloadFile) {
        // The download id is used as the message id, so only the row with that id changes status.
        messageAdapter.refreshMessageStatus(downloadFile.getId(), MessageStatus.SentToServer);
    }

    @Override
    public void transferFailed(DownloadFile downloadFile) {
        messageAdapter.refreshMessageStatus(downloadFile.getId(), MessageStatus.SendFailed);
    }

    /**
     * Cancellation and progress updates change nothing on screen.
     */
    @Override
    public void transferCanceled(DownloadFile downloadFile) {
    }

    @Override
    public void transferDataSending(DownloadFile downloadFile, long size,
                                    long collected) {
    }

}
