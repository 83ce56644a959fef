package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the recipients of a notice as fetched from the server through the "getNotice" call;
 * tapping one opens a chat with that user.
 */
public class NoticeUserListActivity extends BaseActivity implements IOaInterface{
	
	private String noticeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not stop onCreate, so a missing id still goes on to request notice 0.
		if(!getIntent().hasExtra("noticeId")){
			ToastUtil.showToast(NoticeUserListActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		try {
			// Stored as text and parsed back to a long in loadUsers, so it must always be a valid
			// decimal number.
			this.noticeId = String.valueOf(getIntent().getLongExtra("noticeId", 0));
			// Reuses the confirm-detail layout, so the title and list view ids match that screen.
			setContentView(R.layout.activity_notice_confirm_detial);
			initView();
			loadUsers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// 返回
		ImageView backimg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView share = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		share.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.notice_confirm_datial));
	}
	
	/**
	 * 加载用户
	 */
	private void loadUsers(){
		JSONObject json = new JSONObject();
		JsonHelper.setLong(json, "id", Long.parseLong(noticeId));
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// The request shows the loading text while it runs; the callbacks below build the list or
		// show a failure toast.
		serviceInvokers.invoke(NoticeUserListActivity.this, "getNotice", json, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>(){
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// The list and its click handler are created only after the server replies;
					// until then the screen is empty.
					final ArrayList<NoticeUser> mData = JsonAnalysis.getNoticeChat(result).users;
					NoticeConfirmDetialAdapter adapter = new NoticeConfirmDetialAdapter(NoticeUserListActivity.this, mData);
					ListView listView = (ListView) findViewById(R.id.activity_notice_confirme_detial_listView);
					listView.setAdapter(adapter);
					// Positions match mData directly because no grouping or reordering is done
					// here.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								Intent intent = new Intent(NoticeUserListActivity.this,ChatActivity.class);
								intent.putExtra("msgOwn",mData.get(position).getImNumber());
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
			public void onFailure(Throwable r) {
				Log.d("Error",r.toString());
				ToastUtil.showToast(NoticeUserListActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			}
		});
	}
	
	static class ViewHold {
		TextView txtName;
	}
	
	/**
	 * A simpler adapter than the confirm-detail one: it shows only the user's name, with no group
	 * header, call icon or resend button.
	 */
	class NoticeConfirmDetialAdapter extends BaseAdapter {
		private ArrayList<NoticeUser> mData;
		private LayoutInflater inflater;

		public NoticeConfirmDetialAdapter(Activity activity, ArrayList<NoticeUser> mData) {
			this.mData = mData;
			this.inflater = LayoutInflater.from(activity);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = inflater.inflate(R.layout.activity_notice_confirm_detial_adapter_item, null);
				// Only the name view is looked up; the other views in the shared row layout keep
				// their default state from the layout file.
				holder.txtName = (TextView) convertView.findViewById(R.id.notice_confirm_detial_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			try {
				final NoticeUser item = mData.get(position);
				// A null entry leaves a recycled row showing the previous user's name.
				if (null != item) {
					// name
					holder.txtName.setText(item.getImUserName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
