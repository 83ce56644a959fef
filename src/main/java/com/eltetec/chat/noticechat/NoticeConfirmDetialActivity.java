/*
 * Shows who has and has not read one notice and lets the sender send it again. onCreate reads the
 * "noticeId" and "state" extras, then loadData pulls the notice's recipients from the local store
 * and fills in phone numbers from contacts. It then builds a list with unread recipients first and
 * read ones second, each tagged with a group label, and hands it to the inner adapter. The adapter
 * draws a group header, a call icon and, while the notice is Processing, a per-row resend button.
 * The resend requests from the top-bar button and from the rows both go to the same server
 * command.
 */
package com.eltetec.chat.noticechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.Contact;
import com.eltetec.entity.NoticeUser;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeConfirmDetialActivity extends BaseActivity {
	/**
	 * Notice state from the "state" extra; the adapter compares it with
	 * NoticeStateEnum.Processing.toString(), so resend buttons only appear when the extra is
	 * exactly "Processing".
	 */
	public String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch without a noticeId shows a failure toast and asks the activity to finish.
		if (!getIntent().hasExtra("noticeId")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		try {
			// Any exception from reading extras, inflating the layout or loading the data is
			// caught and printed here.
			state = getIntent().getStringExtra("state");
			setContentView(R.layout.activity_notice_confirm_detial);
			initView();
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 填充组件数据 */
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("一键跟催");
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(
				R.string.notice_confirm_datial));
	}

	private void loadData() {
		try {
			// The Long argument is autoboxed and is never null, so findNoticeUsers always queries;
			// a missing extra looks up notice id 0.
			List<NoticeUser> noticeUsers = NoticeService.getInstance(this).findNoticeUsers(
					getIntent().getLongExtra("noticeId", 0));
			// Copies the contact's mobile number into each user's phone field; the adapter shows
			// the call icon only when phone is non-empty.
			for (NoticeUser noticeUser : noticeUsers) {
				if (noticeUser != null && !TextUtils.isEmpty(noticeUser.getImNumber())) {
					// 获取人员
					Contact contact = application.getEntityManager().get(Contact.class, noticeUser.getImNumber());
					if (contact != null && !TextUtils.isEmpty(contact.getMobile())) {
						noticeUser.phone = contact.getMobile();
					}
				}
			}
			// The two counts are computed before the list is built so that every row's group label
			// can carry its group's total.
			int un_read_num = 0;
			int read_num = 0;
			for (NoticeUser noticeUser : noticeUsers) {
				if (noticeUser.getRead()) {
					read_num++;
				} else {
					un_read_num++;
				}
			}
			// Unread users are added first and read users after them, so each group is contiguous.
			// For example, 2 unread and 3 read give rows 0–1 labelled with the unread string plus
			// " 2 人" and rows 2–4 labelled with the read string plus " 3 人".
			final ArrayList<NoticeUser> mData = new ArrayList<NoticeUser>();
			// 添加 未查阅数据
			for (NoticeUser noticeUser : noticeUsers) {
				if (!noticeUser.getRead()) {
					// The label is assigned to the object returned by clone(), not to the queried
					// NoticeUser itself.
					NoticeUser tempNoticeUser = (NoticeUser) noticeUser.clone();
					tempNoticeUser.type = getResources().getString(R.string.un_read_notice) + " " + un_read_num + " 人";
					mData.add(tempNoticeUser);
				}
			}
			// 添加 查阅数据
			for (NoticeUser noticeUser : noticeUsers) {
				if (noticeUser.getRead()) {
					NoticeUser tempNoticeUser = (NoticeUser) noticeUser.clone();
					tempNoticeUser.type = getResources().getString(R.string.read_notice) + " " + read_num + " 人";
					mData.add(tempNoticeUser);
				}
			}
			NoticeConfirmDetialAdapter adapter = new NoticeConfirmDetialAdapter(this, mData);
			ListView listView = (ListView) findViewById(R.id.activity_notice_confirme_detial_listView);
			listView.setAdapter(adapter);
			// A tap opens a single chat with that recipient, keyed by the row's IM number in the
			// "msgOwn" extra.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Intent intent = new Intent(NoticeConfirmDetialActivity.this, ChatActivity.class);
						intent.putExtra("msgOwn", mData.get(position).getImNumber());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The top-bar button asks for confirmation and then resends to every listed
					// user whose receive flag is false.
					CustomDialog dialog = new CustomDialog(NoticeConfirmDetialActivity.this, "提示",
							"全部通知会再次通知所有未接收到通知的人员，是否一键通知", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									for (NoticeUser noticeUser : mData) {
										if (!noticeUser.getReceive()) {
											resend(NoticeConfirmDetialActivity.this, noticeUser);
										}
									}
									// This toast appears as soon as all requests are dispatched,
									// before any reply arrives; each failed request raises its own
									// failure toast.
									ToastUtil.showToast(NoticeConfirmDetialActivity.this, 0, getResources().getString(
											R.string.resend_notice_success));
								}
							});
					dialog.showD();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继续通知
	 */
	private void resend(final Activity activity, final NoticeUser item) {
		// Sends the resend command with the notice id as "id" and the recipient's IM number as
		// "to". Only a failed call shows a toast here.
		JSONObject params = new JSONObject();
		JsonUtil.setLong(params, "id", item.getNoticeId());
		JsonUtil.setString(params, "to", item.getImNumber());
		Invoke invoke = new Invoke(activity);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.resendNotice, params, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				try {
					result.getBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable error) {
				ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_fail));
			}
		});
	}

	/**
	 * Caches one row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHold {
		TextView txtName;
		TextView txtState;
		ImageView call;
		TextView tag;
		LinearLayout lin;
		Button resendBtn;
	}

	/**
	 * Binds the grouped list built in loadData. A group header is shown only at the first row of
	 * each group, and the row actions open a call dialog or a resend dialog.
	 */
	class NoticeConfirmDetialAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<NoticeUser> mData;
		private Activity activity;
		private Exception exception = null;

		public NoticeConfirmDetialAdapter(Activity activity, ArrayList<NoticeUser> mData) {
			this.activity = activity;
			this.mData = mData;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public NoticeUser getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup group) {
			ViewHold hold = null;

			// A new row is inflated and its holder stored as the view tag; a recycled row gets its
			// holder back from that tag.
			if (convertview == null) {
				hold = new ViewHold();
				convertview = inflater.inflate(R.layout.activity_notice_confirm_detial_adapter_item, null);
				hold.tag = (TextView) convertview.findViewById(R.id.tag);
				hold.lin = (LinearLayout) convertview.findViewById(R.id.lin);
				hold.txtName = (TextView) convertview.findViewById(R.id.notice_confirm_detial_name);
				hold.call = (ImageView) convertview.findViewById(R.id.notice_confirm_detial_call);
				hold.resendBtn = (Button) convertview.findViewById(R.id.notice_confirm_detial_resend);
				hold.txtState = (TextView) convertview.findViewById(R.id.notice_confirm_detial_state);
				convertview.setTag(hold);
			} else {
				hold = (ViewHold) convertview.getTag();
			}
			try {
				final NoticeUser item = mData.get(position);
				if (item == null) {
					return convertview;
				}
				String currentType = item.type;
				// The header is visible when the row's type differs from the previous row's type.
				// With 2 unread and 3 read users, headers show at positions 0 and 2 only.
				if (position == 0) {
					hold.lin.setVisibility(View.VISIBLE);
				} else {
					String lastTtype = mData.get(position - 1).type;
					if (currentType.equals(lastTtype)) {
						hold.lin.setVisibility(View.GONE);
					} else {
						hold.lin.setVisibility(View.VISIBLE);
					}
				}
				hold.tag.setText(currentType);

				if (!TextUtils.isEmpty(item.getImUserName())) {
					hold.txtName.setText(item.getImUserName());
				}

				// The call icon is hidden for users without a phone number, and its listener is
				// rebound on every call because rows are recycled.
				if (TextUtils.isEmpty(item.phone)) {
					hold.call.setVisibility(View.GONE);
				} else {
					hold.call.setVisibility(View.VISIBLE);
					hold.call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							CallPhoneDialog call = new CallPhoneDialog(activity, item.phone, item.getImUserName());
							call.setCanceledOnTouchOutside(true);
							call.showD();
						}
					});
				}
				// 未查阅标签
				if (state.equals(NoticeStateEnum.Processing.toString())) {
					// Inside the Processing branch, read users get no resend button and an empty
					// status. Unread users get the button and a status that depends on whether
					// they have received the notice.
					if (item.getRead()) {
						hold.resendBtn.setVisibility(View.GONE);
						hold.txtState.setText("");
					} else {
						hold.resendBtn.setVisibility(View.VISIBLE);
						// 只通知
						if (item.getReceive()) {
							// Received but unread shows the re_notice text; not received shows
							// un_re_notice.
							hold.txtState.setText(getResources().getString(R.string.re_notice));
						} else {
							hold.txtState.setText(getResources().getString(R.string.un_re_notice));
						}
						// The listener captures this row's item, so it is replaced each time the
						// recycled row is bound.
						hold.resendBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showDialog(activity, item);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertview;
		}

		/**
		 * 重发通知时显示提示
		 */
		private void showDialog(final Activity activity, final NoticeUser item) {
			try {
				// Builds a confirmation dialog from a custom layout; it can be dismissed by
				// touching outside, but not with the back key.
				final CustomDialog dialogView = new CustomDialog(activity, R.layout.dialog_view, R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				dialogView.setTitle("提示");
				dialogView.getTextTitle().setText(new StringBuffer().append("确定再次通知 " + item.getImUserName()));
				dialogView.setCancelable(false);
				dialogView.showD();

				// The button listeners are attached after showD(). Confirming dismisses the dialog
				// first and then sends the resend request.
				dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogView.dismiss();
						resend(activity, item);
					}
				});
				dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 继续通知
		 */
		private void resend(final Activity activity, final NoticeUser item) {
			// Same request as the activity's resend. Here the reply's "success" flag chooses
			// between the success and failure toasts, and a network failure also shows the failure
			// toast.
			JSONObject params = new JSONObject();
			JsonUtil.setLong(params, "id", item.getNoticeId());
			JsonUtil.setString(params, "to", item.getImNumber());
			Invoke invoke = new Invoke(activity);
			invoke.getEntCommandCall().jsonInvoke(CmdUrl.resendNotice, params, new SuccessCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject result) {
					try {
						if (result.getBoolean("success")) {
							ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_success));
						} else {
							ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_fail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable error) {
					ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_fail));
				}
			});
		}

	}

}
