/*
 * Lists RecentChat entries as rows with a name and an icon, both found by loading the stored
 * message for each entry's message id. getView clears a recycled row and then chooses by message
 * type and, for type 1, by the component id prefix: group, task or notice. A task title not found
 * locally is read from the message blob on a daemon thread and posted back to the UI thread.
 * There, the TextView's tag holds the message id, so a row recycled in the meantime ignores the
 * late title. An exception while binding is printed and leaves the row partly blank.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.syrenia.im.protocol.packet.Message;

import java.util.ArrayList;

public class ShareRecentChatAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class RecentViewHold {
		TextView recName;
		ImageView revIcon;
		RelativeLayout relativeLayout;
	}

	private ArrayList<RecentChat> mData;
	private LayoutInflater mInflater;
	private Activity activity;

	public ShareRecentChatAdapter(Activity activity, ArrayList<RecentChat> mData) {

		mInflater = LayoutInflater.from(activity);
		this.mData = mData;
		this.activity = activity;
	}

	/**
	 * Replaces the held list with the given one and redraws.
	 */
	public void upDateAdapter(ArrayList<RecentChat> mData) {
		this.mData.clear();
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	public void remove(int position) {
		// A position at or past the size is ignored, with no redraw.
		if (position < mData.size()) {
			mData.remove(position);
			this.notifyDataSetChanged();
		}
	}

	public void remove(RecentChat item) {
		// Matching uses RecentChat equality. An item that is not in the list is ignored.
		if (mData.contains(item)) {
			mData.remove(item);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentViewHold hold = null;
		RecentChat item = mData.get(position);
		if (convertView == null) {
			hold = new RecentViewHold();
			convertView = mInflater.inflate(R.layout.share_recent_listview_item, null);
			hold.recName = (TextView) convertView.findViewById(R.id.name);
			hold.revIcon = (ImageView) convertView.findViewById(R.id.icon);
			hold.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel);
			convertView.setTag(hold);
		} else {
			hold = (RecentViewHold) convertView.getTag();
		}
		// Resets the row before binding because rows are recycled. Clearing the name tag stops a
		// pending task-title callback from writing into this row.
		hold.relativeLayout.setVisibility(View.VISIBLE);
		hold.recName.setTag(null);
		hold.recName.setText("");
		hold.revIcon.setImageDrawable(null);
		try {
			ImMessage imMessage = ImMessage.getItemMsgFMsgId(activity, item.getMsgId());
			// A message with no id leaves the row with an empty name and icon.
			if (!TextUtils.isEmpty(imMessage.getMsgId())) {
				// Type 0 shows the sender's contact name, or the raw owner if no name is found,
				// plus an icon from IconLoader. Type 1 is handled by component prefix. Other types
				// leave the row blank.
				switch (imMessage.getMsgType()) {// Normal Chat Message|| Group
				case 0:
					hold.relativeLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(imMessage.getMsgId())) {
						String name = RosterService.newInstance(activity).getContactShowName(imMessage.getMsgOwn());
						if (TextUtils.isEmpty(name)) {
							hold.recName.setText(imMessage.getMsgOwn());
						} else {
							hold.recName.setText(name);
						}
						IconLoader loader = IconLoader.getInstace(activity);
						loader.RequestIcon(activity, imMessage.getMsgOwn(), hold.revIcon);

					}
					break;
				case 1:
					if (!TextUtils.isEmpty(imMessage.getMsgId()) && !TextUtils.isEmpty(imMessage.getMsgComponentId())) {
						String componentId = imMessage.getMsgComponentId();
						// The component id prefix selects group, task or notice handling; other
						// prefixes leave the row with an empty name and icon.
						if (componentId.startsWith("groupchat.")) {
							hold.relativeLayout.setVisibility(View.VISIBLE);
							// For group messages the owner field holds the group id used for the
							// lookup.
							MyGroup myGroup = MyGroup.getGroupItemFromId(activity, imMessage.getMsgOwn());
							if (myGroup != null && !TextUtils.isEmpty(myGroup.getName())) {
								hold.recName.setText(myGroup.getName());
							} else {
								hold.recName.setText(imMessage.getMsgOwn());
							}
							if (myGroup.getType().equals(GroupChatEnum.D.toString())) {
								hold.revIcon.setImageResource(R.drawable.group_department);
							} else if (myGroup.getType().equals(GroupChatEnum.G.toString())) {
								hold.revIcon.setImageResource(R.drawable.recentchat_group);
							}
						} else if (componentId.startsWith("task.")) {
							hold.relativeLayout.setVisibility(View.VISIBLE);
							hold.revIcon.setImageResource(R.drawable.crm_task_manager);

							// For task and notice messages the owner is parsed as a long id. A
							// non-numeric owner throws NumberFormatException, which is caught
							// below and leaves the task icon with no name.
							TaskInfo taskInfo = TaskService.newTaskService(activity.getApplicationContext()).getTaskInfo(Long.parseLong(imMessage.getMsgOwn()));
							if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getSubject())) {
								hold.recName.setText(taskInfo.getSubject());
							} else {
								// The tag is set before the worker starts, so the callback can
								// check that this row still shows the same message.
								hold.recName.setTag(imMessage.getMsgId());
								// 10 is the attribute key that getTaskTitle reads from the stored
								// message for the subject.
								getTaskTitle(activity, imMessage.getMsgId(), hold.recName, 10, new onTaskSubjectget() {
									@Override
									public void onGetSubject(final String msgId, final String subgect, final TextView titleTxtview) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												try {
													// The title is written only if the tag still
													// matches. An empty subject falls back to the
													// message owner.
													if (!TextUtils.isEmpty(msgId) && msgId.equals((String) titleTxtview.getTag())) {
														titleTxtview.setText(TextUtils.isEmpty(subgect) ? imMessage.getMsgOwn() : subgect);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										});

									}
								});

							}
						} else if (componentId.startsWith("notice.")) {
							// Notice rows hide the inner layout while the name and icon are still
							// set.
							hold.relativeLayout.setVisibility(View.GONE);
							hold.revIcon.setImageResource(R.drawable.notice);
							NoticeChat noticeChat = NoticeChat.getNoticeChat(activity, Long.parseLong(imMessage.getMsgOwn()));
							if (noticeChat != null && !TextUtils.isEmpty(noticeChat.getNoticeTitle())) {
								hold.recName.setText(noticeChat.getNoticeTitle());
							} else {
								// Only the tag is set and no fetch follows, so the name stays
								// empty when no notice title is found locally.
								hold.recName.setTag(imMessage.getMsgId());
							}
						}
					}
				// Case 1 falls through to here, and default only breaks.
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Runs off the UI thread. finally makes sure the callback always fires, with an empty subject
	 * if the blob lookup or attribute read fails. The daemon flag keeps this thread from holding
	 * the process open.
	 */
	private void getTaskTitle(final Activity activity, final String msgId, final TextView titleTxtview, final int attr, final onTaskSubjectget onTaskSubjectget) {
		Thread t = new Thread() {
			@Override
			public void run() {
				String subgect = "";
				try {
					MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, msgId);
					Message message = messageBlob.getMsgBlob();
					subgect = message.getStringAttribute(attr);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					onTaskSubjectget.onGetSubject(msgId, subgect, titleTxtview);
				}
			}
		};
		t.setDaemon(true);
		t.start();

	}

	/**
	 * The callback is invoked on the worker thread, so implementations must move to the UI thread
	 * before touching the TextView, as getView does.
	 */
	public interface onTaskSubjectget {
		void onGetSubject(String msgId, String subgect, TextView titleTxtview);
	}
}
