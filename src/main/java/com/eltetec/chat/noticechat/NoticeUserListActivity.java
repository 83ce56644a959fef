/*
 * Lists a notice's recipients as fetched from the server instead of the local store. onCreate
 * checks for the "noticeId" extra, sets up the top bar and calls loadUsers. loadUsers sends the
 * getNotice command and, on success, binds the returned user list to a name-only adapter. Tapping
 * a row opens a chat with that recipient. It reuses the confirm-detail layout with the top-bar
 * action button hidden.
 */
package com.eltetec.chat.noticechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.entity.NoticeUser;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class NoticeUserListActivity extends BaseActivity {
	/**
	 * Kept as the decimal string of the long extra and parsed back to a long when the request is
	 * built.
	 */
	private String noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a noticeId, the activity shows a failure toast and asks to finish.
		if (!getIntent().hasExtra("noticeId")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		try {
			// A missing or non-long extra yields "0" here.
			noticeId = String.valueOf(getIntent().getLongExtra("noticeId", 0));
			setContentView(R.layout.activity_notice_confirm_detial);
			initView();
			loadUsers();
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
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(
				R.string.notice_confirm_datial));
	}

	private void loadUsers() {
		JSONObject params = new JSONObject();
		// Long.parseLong reverses String.valueOf, so the request carries the original id.
		JsonUtil.setLong(params, "id", Long.parseLong(noticeId));
		Invoke invoke = new Invoke(this);
		// The list is created and bound only inside the success callback, so the screen stays
		// empty until the server replies.
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getNotice, params, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				try {
					// The user list is parsed out of the whole server reply; any parse error is
					// caught below and no adapter is set.
					final List<NoticeUser> mData = JsonUtil.getNoticeChat(result).getUserList();
					NoticeConfirmDetialAdapter adapter = new NoticeConfirmDetialAdapter(NoticeUserListActivity.this,
							mData);
					ListView listView = (ListView) findViewById(R.id.activity_notice_confirme_detial_listView);
					listView.setAdapter(adapter);
					// Opens a single chat keyed by the tapped user's IM number, as in the detail
					// screen.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								Intent intent = new Intent(NoticeUserListActivity.this, ChatActivity.class);
								intent.putExtra("msgOwn", mData.get(position).getImNumber());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable error) {
				// A failed request is logged and shown as a generic failure toast; the list stays
				// unbound.
				Log.d("Error", error.toString());
				ToastUtil.showToast(NoticeUserListActivity.this, 0,
						getResources().getString(R.string.toast_hand_fail));
			}
		});
	}

	/**
	 * Adapter over the shared item layout that fills in only the name view; the other views in the
	 * layout keep their layout defaults.
	 */
	class NoticeConfirmDetialAdapter extends AbstractAdapter<NoticeUser> {

		public NoticeConfirmDetialAdapter(Context context, List<NoticeUser> mDatas) {
			super(context, mDatas, R.layout.activity_notice_confirm_detial_adapter_item);
		}

		@Override
		public void convert(BaseViewHolder holder, NoticeUser noticeUser, int position) {
			// Binds the IM user name of each recipient, with no read or received grouping.
			holder.setText(R.id.notice_confirm_detial_name, noticeUser.getImUserName());
		}

	}

}
