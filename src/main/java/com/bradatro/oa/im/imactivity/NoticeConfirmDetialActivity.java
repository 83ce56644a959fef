package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.NoticeStateEnum;
import com.bradatro.oa.im.imnotices.NoticeManager;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.oa.widget.CustomDialog;

import java.util.ArrayList;

/**
 * Shows who a notice went to, grouped into unread then read, with call and re-notify actions per
 * recipient.
 */
public class NoticeConfirmDetialActivity extends BaseActivity {
	
	public static String REF_VIEW = "ref_view";
	public String state;
	
	/**
	 * Any broadcast with the REF_VIEW action rebuilds the whole list from storage, so other
	 * screens can ask for a refresh after a notice changes.
	 */
	private BroadcastReceiver refViewbroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
			    String action = intent.getAction();
			    if(action.equals(REF_VIEW)){
			    	loadData();
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate, so the setup below still runs; loadData then reads a
		// noticeId of 0.
		if(!getIntent().hasExtra("noticeId")){
			ToastUtil.showToast(NoticeConfirmDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		try {
			// Read by every getView call through state.equals, so a missing "state" extra makes
			// each row throw and skip its resend setup.
			this.state =  getIntent().getStringExtra("state");
			IntentFilter filter = new IntentFilter();
	        filter.addAction(REF_VIEW);
	        // Registered before the layout exists; onDestroy unregisters it and swallows the error
	        // if registration never happened.
	        registerReceiver(refViewbroadcast,filter);
			setContentView(R.layout.activity_notice_confirm_detial);
			initView();
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(this.refViewbroadcast);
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
	 * 加载数据
	 */
	private void loadData() {
		try {
			// Recipients come from local storage for the given notice; 0 is used when the extra is
			// absent.
			ArrayList<NoticeUser> users = NoticeUser.getNoticeUsers(NoticeConfirmDetialActivity.this,getIntent().getLongExtra("noticeId", 0));
			for(NoticeUser noticeUser : users){
				if(noticeUser==null || TextUtils.isEmpty(noticeUser.getImNumber())){
					continue;
				}
				// Each recipient is matched to a contact by IM number to find a phone; mobile wins
				// over the other number, and recipients without a contact keep their phone as it
				// was.
				String where = CursorUtil.getWhere("imNumber", noticeUser.getImNumber());
				Cursor cursor = NoticeConfirmDetialActivity.this.getContentResolver().query(ImUnifyContact.CONTENT_URI, null, where, null, null);
				if (cursor != null && cursor.moveToNext()) {
					ImUnifyContact contact = ImUnifyContact.getItemContact(cursor);
					if(!TextUtils.isEmpty(contact.getMobilePhone()) || !TextUtils.isEmpty(contact.getOtherPhone())){
						if(TextUtils.isEmpty(contact.getMobilePhone())){
							noticeUser.phone = contact.getOtherPhone();
						}else{
							noticeUser.phone = contact.getMobilePhone();
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			int unreadCount = 0;
			int readCount = 0;
			// Counted before grouping because every row's group label carries the total of its
			// group.
			for(NoticeUser noticeUser : users){
				if(noticeUser.isRead()){
					++readCount;
				}else{
					++unreadCount;
				}
			}
			// Unread rows are added first, then read rows, so rows of one group are contiguous;
			// getView relies on this to show a header only where the label changes. Example: 3
			// unread, 2 read gives 5 rows with headers at positions 0 and 3.
			ArrayList<NoticeUser> users2 = new ArrayList<NoticeUser>();
			for(NoticeUser noticeUser : users){
				if(!noticeUser.isRead()){
					// Copies get the label, so the stored recipient objects are not changed.
					NoticeUser clone = (NoticeUser) noticeUser.clone();
					clone.type = getResources().getString(R.string.un_read_notice)+" "+unreadCount+" 人" ;
					users2.add(clone);
				}
			}
			for(NoticeUser noticeUser : users){
				if(noticeUser.isRead()){
					NoticeUser clone = (NoticeUser) noticeUser.clone();
					clone.type = getResources().getString(R.string.read_notice)+" "+readCount+" 人" ;
					users2.add(clone);
				}
			}
			// Kept for the click listener so positions map to the grouped order, not the original
			// one.
			final ArrayList<NoticeUser> users3 = users2;
			NoticeConfirmDetialAdapter adapter = new NoticeConfirmDetialAdapter(NoticeConfirmDetialActivity.this, users2);
			ListView listView = (ListView) findViewById(R.id.activity_notice_confirme_detial_listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						Intent intent = new Intent(NoticeConfirmDetialActivity.this,ChatActivity.class);
						intent.putExtra("msgOwn",users3.get(position).getImNumber());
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
	
	static class ViewHold {
		TextView tag;
		LinearLayout lin;
		TextView txtName;
		ImageView call;
		Button resendBtn;
		TextView txtState;
	}
	
	/**
	 * Adapter over the grouped rows; each row shows a header when its label differs from the
	 * previous row, a call icon when a phone is known, and a resend button for unread rows while
	 * the notice is Processing.
	 */
	class NoticeConfirmDetialAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<NoticeUser> mData;
		private LayoutInflater inflater;

		public NoticeConfirmDetialAdapter(Activity activity, ArrayList<NoticeUser> mData) {
			this.activity = activity;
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
				holder.tag = (TextView) convertView.findViewById(R.id.tag);
				holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
				holder.txtName = (TextView) convertView.findViewById(R.id.notice_confirm_detial_name);
				holder.call = (ImageView) convertView.findViewById(R.id.notice_confirm_detial_call);
				holder.resendBtn = (Button) convertView.findViewById(R.id.notice_confirm_detial_resend);
				holder.txtState = (TextView) convertView.findViewById(R.id.notice_confirm_detial_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			try {
				final NoticeUser item = mData.get(position);
				if (null != item) {
					// 分组标题：与上一项类型相同时隐藏
					String tag = item.type;
					// Labels include the counts, so two groups only merge if both the text and the
					// count match.
					if(position==0){
						holder.lin.setVisibility(View.VISIBLE);
					}else{
						NoticeUser lastNoticeUser = mData.get(position-1);
						String tag2 = lastNoticeUser.type;
						if(tag.equals(tag2)){
							holder.lin.setVisibility(View.GONE);
						}else{
							holder.lin.setVisibility(View.VISIBLE);
						}
					}
					holder.tag.setText(tag);
					// name
					if (!TextUtils.isEmpty(item.getImUserName())) {
						holder.txtName.setText(item.getImUserName());
					}
					if(TextUtils.isEmpty(item.phone)){
						holder.call.setVisibility(View.GONE);
					}else{
						holder.call.setVisibility(View.VISIBLE);
						holder.call.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CallPhoneDialog dialogView = new CallPhoneDialog(activity, item.phone, item.getImUserName());
								dialogView.setCanceledOnTouchOutside(true);
								dialogView.showD();
							}
						});
					}
					// Outside Processing neither the button nor the state text is touched here, so
					// recycled views keep whatever the last bound row set.
					if(state.equals(NoticeStateEnum.Processing.toString())){
						if(item.isRead()){
							holder.resendBtn.setVisibility(View.GONE);
							holder.txtState.setText("");
						}else{
							holder.resendBtn.setVisibility(View.VISIBLE);
							// Unread rows are further split by whether the notice was received.
							if(item.isReceive()){
								holder.txtState.setText(getResources().getString(R.string.re_notice));
							}else{
								holder.txtState.setText(getResources().getString(R.string.un_re_notice));
							}
							holder.resendBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDialog(activity,item);
								}
							});
							
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * 展示
		 */
		private void showDialog(final Activity activity,final NoticeUser item) {
			try {
				final CustomDialog dialogView = new CustomDialog(activity,R.layout.dialog_view, R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				dialogView.setTitle("提示");
				StringBuffer text = new StringBuffer().append("确定再次通知 " + item.getImUserName());
				dialogView.getTextTitle().setText(text);
				dialogView.setCancelable(false);
				dialogView.showD();
				// 确认
				dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
						resend(activity,item);
					}
				});
				// 取消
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
		 * Shared by every resend thread of this adapter; two overlapping resends can read each
		 * other's result.
		 */
		private Exception exception = null;
		/*
		 * 重新通知
		 */
		private void resend(final Activity activity,final NoticeUser item) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// Reset at the start so an earlier failure does not report this attempt as
						// failed.
						exception = null;
						NoticeManager Manager = ServiceUtils.createNoticeManager(activity);
						Manager.resend(item.getNoticeId(), item.getImNumber());
					} catch (Exception e) {
						e.printStackTrace();
						exception = e;
					} finally {
						try {
							if(exception==null){
								// Runs on the worker thread, not the UI thread.
								ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_success));
							}else{
								ToastUtil.showToast(activity, 0, getResources().getString(R.string.resend_notice_fail));
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			};
			// Daemon so a pending resend does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
		}
	}
}
