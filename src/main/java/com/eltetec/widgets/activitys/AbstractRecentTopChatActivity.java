/*
 * Shows a list of recent chats filtered by the parent type each subclass returns, titled with the
 * subclass's name, and can let the user delete several at once. onCreate registers a wrapped
 * listener with the recent-chat service, loads the list and binds it to the adapter. Each later
 * change event reloads that same list in place and redraws it. The top-right button text doubles
 * as the deletion mode, and onDestroy must unregister the same wrapped listener that was
 * registered.
 */
package com.eltetec.widgets.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatListener;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.viewadapter.RecentFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecentTopChatActivity extends BaseActivity implements RecentChatListener, AdapterView.OnItemClickListener {
    protected abstract String getParentType();

    protected abstract String getTopName();

    /**
     * 是否开启删除会话的功能
     */
    protected abstract boolean removeChat();

    private RecentFragmentAdapter adapter;
    private ListView listView;
    private TextView menuTextView;
    private static final String DEL_CHAT = "删除会话";
    private static final String DEL = "删除";

    private List<RecentChat> chats = new ArrayList<RecentChat>();
    private int currentPosition = 0;
    private RecentChatListener recentChatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_list);
        menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);

        if (removeChat()) {
            initTopView(getTopName(), DEL_CHAT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label is the only record of the mode: the first tap switches the
                    // adapter into checkbox mode and relabels to DEL, and the second tap (label
                    // now DEL) asks for confirmation.
                    String txt = menuTextView.getText().toString();
                    if (txt.equals(DEL_CHAT)) {
                        adapter.showRmoveCheckBox();
                        menuTextView.setText(DEL);
                    } else if (txt.equals(DEL)) {
                        showRemoveDialog();
                    }
                }
            });
        } else {
            initTopView(getTopName());
        }
        // The service holds the wrapped proxy, not this, so the field keeps it for removal in
        // onDestroy. It is registered before the adapter exists, and onRecentChatChanged checks
        // adapter for null to skip events that arrive in that gap.
        recentChatListener = UIListenerWrapper.wrap(RecentChatListener.class, this);
        application.getRecentChatService().addRecentChatListener(recentChatListener);
        initData();
        adapter = new RecentFragmentAdapter(AbstractRecentTopChatActivity.this, chats);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void showRemoveDialog() {
        // With nothing checked, only a toast is shown and the button stays in DEL mode, so the
        // user can tick chats and tap again.
        final List<RecentChat> chatList = adapter.finishChecked();
        if (chatList.size() == 0) {
            ToastUtil.showToast(AbstractRecentTopChatActivity.this, "请选择需要删除的会话");
        } else {
            new PopDialog(AbstractRecentTopChatActivity.this, "确定删除这 " + chatList.size() + "个会话?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming restores the label and checkboxes before deleting each chat by
                    // id; the local list is not edited here and changes only when a change event
                    // reloads it.
                    menuTextView.setText(DEL_CHAT);
                    adapter.initCheckBox();
                    for (RecentChat recentChat : chatList) {
                        application.getRecentChatService().delRecentChat(recentChat.getId());
                    }
                }
            }).showD();
        }
    }

    private void initData() {
        try {
            if (chats != null) {
                // The list is refilled in place, not reassigned, so the reference handed to the
                // adapter in onCreate still points at current data. If the query throws, the
                // exception is only printed and the list stays empty after the clear.
                chats.clear();
            }
            chats.addAll(application.getRecentChatService().findSubRecentChat(getParentType(), 0, 100));
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecentChatChanged() {
        if (adapter != null) {
            // Saving the first visible position before the reload and restoring it afterwards
            // keeps the user's scroll place.
            currentPosition = listView.getFirstVisiblePosition();
            initData();
            adapter.notifyDataSetChanged();
            listView.setSelection(currentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getRecentChatService().removeRecentChatListener(recentChatListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the list size, and the chat, its type and its id are
        // checked for null, before anything is opened.
        if (chats.size() > position && chats.get(position) != null && chats.get(position).getType() != null && chats.get(position).getId() != null) {
            RecentChat recentChat = chats.get(position);
            recentChat.getType().startActivity(AbstractRecentTopChatActivity.this, chats.get(position));
            RecentChatId chatId = recentChat.getId();
            // A non-zero unread count is reset both through the service and on the local entity,
            // so the badge clears at once without waiting for a reload.
            if (chatId != null && recentChat.getEntity().getUnreadMessageCount() != 0) {
                application.getRecentChatService().initUnreadMessageCountWithEvent(recentChat.getEntity());
                recentChat.getEntity().setUnreadMessageCount(0);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
