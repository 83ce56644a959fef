/*
 * Lets the user pick phone contacts and send each of them an SMS inviting them to the app.
 * onCreate opens the contact picker right away, and a daemon thread builds the layout one second
 * later on the UI thread. onActivityResult replaces mData with the returned selection. The
 * adapter, the per-row delete buttons, the count label and the send button all read and change
 * that one list. Sending posts the edited text to every contact's mobile number, shows one
 * combined success or failure toast and closes the screen.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.im.imactivity.ContactsListActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.model.MyDialogContact;
import com.bradatro.oa.util.SendSmsUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 分享OA给朋友
 * */
public class ShareFriendsActivity extends BaseActivity {

	/**
	 * Message body; initView pre-fills it and the send handler reads it again for each recipient.
	 */
	private EditText editTextSendInfo;
	
	private Button buttonSave;
	
	private ImageView buttonContact;
	/**
	 * Current recipients, shared by the adapter, the send handler and setCount. It is created in
	 * onCreate before the picker is launched, and only that line assigns it.
	 */
	private ArrayList<MyDialogContact> mData;
	private ListView mGridView;
	private ShowContactAdapter showContactAdapter;
	

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		mData = new ArrayList<MyDialogContact>();
		
		addContact();
		
		// The layout loads one second later from a worker thread. Because the work sits in
		// finally, it still loads if the sleep is interrupted. runOnUiThread is needed because
		// setContentView and view lookups must run on the UI thread. The daemon flag keeps this
		// thread from holding the process open.
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(1000L);//延迟后再加载布局
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() { //运行在UI线程上。
						public void run() {
							    //初始化布局
								 setContentView(R.layout.activity_sharefriends);
								 initView();
						}
					});
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	
	private void initView(){
		TextView title = (TextView)this.findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.share_friend));
		
		TextView rightText = (TextView)this.findViewById(R.id.syrenia_topview_btnOk);
		rightText.setVisibility(View.GONE);
		ImageView backImg = (ImageView)findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		});
		editTextSendInfo = (EditText)findViewById(R.id.sharefriends_sendinfo);
		
		// The greeting is the fixed prefix, then the user's own name from RosterService, then the
		// share_info resource text.
		String cName =  RosterService.newInstance(ShareFriendsActivity.this).getMyName();
		String body = getResources().getString(R.string.share_info);
		StringBuffer info = new StringBuffer();
		info.append("您好:").append(cName).append(body);
		editTextSendInfo.setText(info.toString());
		
		buttonContact = (ImageView)findViewById(R.id.sharefriends_from_contact);
		buttonContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				addContact();
			}
		});
		
		buttonSave = (Button)findViewById(R.id.send);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				
				// Empty text is checked before recipients, so with both missing only the
				// empty-text toast appears. Neither toast closes the activity.
				if(TextUtils.isEmpty(editTextSendInfo.getText().toString())){
					Toast.makeText(ShareFriendsActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
				}else if(mData ==null || mData.size()==0){
					Toast.makeText(ShareFriendsActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
				}else{
					boolean sent = true;
					if (mData != null || mData.size() > 0) {
						MyDialogContact content = null;
						for (int i = 0; i < mData.size(); i++) {
							content = mData.get(i);
							// With &= the result turns false once any single send returns false,
							// but the loop still tries every remaining contact. For example,
							// results true, false, true give false.
							sent &= SendSmsUtil.sendMsn(ShareFriendsActivity.this, content.getMobileNum(), editTextSendInfo.getText().toString());
						}
					}
					Toast.makeText(ShareFriendsActivity.this, sent ? "短信已发送" : "短信发送失败", Toast.LENGTH_LONG).show();
					// The screen closes after every send attempt, whether or not all messages went
					// out.
					finish();
				}
				
			}
		});
		
		mGridView = (ListView)findViewById(R.id.listView);
		mGridView.setSelector(R.color.sharefriend_graid_click);
		buttonContact.setFocusable(true);
		buttonContact.requestFocus();
		showContactAdapter = new ShowContactAdapter();
        mGridView.setAdapter(showContactAdapter);
        // Starts at zero selected, which hides the cost line.
        setCount(0);
	}
	//调用电话簿
	private void addContact(){
		try{
			Intent intent = new Intent(ShareFriendsActivity.this, ContactsListActivity.class);
			Bundle mBundle = new Bundle();
			// The current selection travels to the picker under "selectList", the same key
			// onActivityResult reads back. 1001 is the request code matched there.
			mBundle.putSerializable("selectList", mData);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1001);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//调用电话簿结果
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001: {
				try {
			        ArrayList<MyDialogContact> selList = (ArrayList<MyDialogContact>)data.getSerializableExtra("selectList");
			        // A null or empty result leaves the previous selection untouched; only a
			        // non-empty one clears and replaces it.
			        if (selList != null && selList.size() != 0) {
			        	mData.clear();
			        	MyDialogContact item = null;
			            for (Iterator<MyDialogContact> iterator = selList.iterator(); iterator.hasNext();) {
			                item = iterator.next();
			                // Each returned item is unchecked and its clone is stored, so mData
			                // holds the clones rather than the objects the picker returned.
			                item.setChecked(false);
			                mData.add((MyDialogContact)item.clone());
			            }
			            
			            // A fresh adapter is set instead of notifying the old one; both read the
			            // same mData.
			            showContactAdapter = new ShowContactAdapter();
				        mGridView.setAdapter(showContactAdapter);
				        setCount(mData.size());
			        }
				}catch(Exception ee){
					ee.printStackTrace();
				}
				break;
			}
			default:break;
			}
		}
	}
	
	/**
	 * Shows the selected count. Only when it is above zero does it show a cost line of two
	 * messages per friend, so 3 friends give 6.
	 */
	private void setCount(int count){
		((TextView)findViewById(R.id.sel_count)).setText("您选择了 "+String.valueOf(count)+" 位好友");
		if(count>0){
			((TextView)findViewById(R.id.expenses)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.expenses)).setText("将花费您 "+String.valueOf(count*2)+" 条短信费用。管信感谢您的推荐。");
		}else{
			((TextView)findViewById(R.id.expenses)).setVisibility(View.GONE);
		}
	}
	
	/**
     * 已选好友列表
     */
    private class ShowContactAdapter extends BaseAdapter{
    
    	private LayoutInflater inflater;
    
        public ShowContactAdapter(){
            getLayoutInflater();
            inflater = LayoutInflater.from(ShareFriendsActivity.this);
        }

        @Override
        public int getCount(){
            // Reads mData live, so removals and replacements show up after notifyDataSetChanged or
            // a new adapter.
            return mData.size();
        }

        @Override
        public MyDialogContact getItem( int position ){
            return mData.get(position);
        }

        @Override
        public long getItemId( int position ){
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ){
        	ViewHolder holder = null;
            // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null; otherwise the cached views are reused and rebound below.
            if (convertView == null){
            	convertView = inflater.inflate(R.layout.sharefriends_graid_item, null);
                holder = new ViewHolder();
                
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.mobile = (TextView)convertView.findViewById(R.id.mobile);
                holder.del = (ImageView)convertView.findViewById(R.id.image);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            //显示内容
            MyDialogContact item = mData.get(position);
            if (item != null) {
                try {
                    holder.name.setText(item.getcName());
                    holder.mobile.setText(item.getMobileNum());
                    // The listener captures this row's position. Each getView call installs a new
                    // listener on a reused view, so the listener matches the current binding.
                    holder.del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							// The size check ignores a tap whose position is already past the end.
							// Removing shifts later items up, and notifyDataSetChanged rebinds
							// rows with their new positions before setCount updates the label.
							if(mData.size() > position ){
								mData.remove(position);
								ShowContactAdapter.this.notifyDataSetChanged();
								setCount(mData.size());
							}
						}
					});
                } catch (Exception e) {
                }
            }
            return convertView;
        }

        /** 
         * holder
         */
        public class ViewHolder{
        	TextView name;
        	TextView mobile;
        	ImageView del;
        }
    }
}
