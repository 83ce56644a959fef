package com.bradatro.oa.im.imactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService.RecentChatInfo;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectHandleBuilders;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectTransferHandler;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectType;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ReconnectService;
import com.bradatro.oa.im.imwedgit.RecentChatAdapter;

import java.util.List;

/**
 * 主界面的消息页：最近会话列表，收到 broadcast_recentchat 广播时重新读取；顶部条显示连接状态
 */
public class RecentChatFragment extends Fragment implements ConnectTransferHandler {

	private ListView listView;
	private View connectView;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * 进入会话后通知列表刷新（未读数随之清零）
	 */
	public static void sendRecentUnReadCast(Context context, String msgOwn, String componentId) {
		Intent intent = new Intent(RecentChatService.RECENT_BROADCAST);
		intent.putExtra("msgOwn", msgOwn);
		intent.putExtra("componentId", componentId);
		context.sendBroadcast(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recentchat, container, false);
		listView = (ListView) view.findViewById(R.id.activity_recent_listView);
		connectView = view.findViewById(R.id.recent_notify_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openChat((RecentChatInfo) parent.getItemAtPosition(position));
			}
		});
		refresh();
		getActivity().registerReceiver(receiver, new IntentFilter(RecentChatService.RECENT_BROADCAST));
		ServiceUtils.addConnectListener(getActivity(), this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ReconnectService.newInstance(getActivity()).showConnectionState(connectView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		ServiceUtils.removeConnectListener(getActivity(), this);
	}

	@Override
	public void success() {
		ConnectHandleBuilders.handleConnect(getActivity(), connectView, ConnectType.connect);
	}

	@Override
	public void fail(ConnectType type) {
		ConnectHandleBuilders.handleConnect(getActivity(), connectView, type);
	}

	private void refresh() {
		List<RecentChatInfo> list = RecentChatService.newRecentChatService(getActivity()).getCurrentRecentChats();
		listView.setAdapter(new RecentChatAdapter(getActivity(), list));
	}

	private void openChat(RecentChatInfo info) {
		Class<?> target;
		switch (info.getChatType()) {
		case GroupChat:
			target = MultiChatActivity.class;
			break;
		case TaskChat:
			target = ChatTaskActivity.class;
			break;
		case NoticeChat:
			target = NotifChatActivity.class;
			break;
		case BpmChat:
			target = BpmRecentChatActivity.class;
			break;
		case SystemChat:
			target = ImSystemNotifActivity.class;
			break;
		case GxServiceCenter:
			target = GxCustomerListActivity.class;
			break;
		default:
			target = ChatActivity.class;
			break;
		}
		Intent intent = new Intent(getActivity(), target);
		intent.putExtra("msgOwn", info.getRecentChat().getMsgOwn());
		if (info.getChatType() == RecentChatService.RecentChatType.TaskChat) {
			intent.putExtra("taskSubject", info.getChatSubject());
		}
		startActivity(intent);
	}
}
