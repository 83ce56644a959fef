/*
 * Dialog that lists recent chats for picking a send target, plus a button that opens
 * CreateNewChatDialog over all contacts and groups. Recent chats become ChooseContact items shown
 * by ChooseContactAdapter. Single chats are type 0; other chats are type 1 only if their component
 * id starts with "groupchat.", and the rest are dropped. A pick from either list goes to the
 * OnChatCreate callback given to the constructor, and then this dialog is dismissed.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.model.ChooseContact;

import java.util.ArrayList;
import java.util.List;

public class CreateChatDialog extends BaseDialog {
	private Activity activity;
	private ListView mListView;
	private ArrayList<ChooseContact> mData;
	private ChooseContactAdapter mAdapter;
	private OnChatCreate chatCreate;
	public CreateChatDialog(Activity activity,OnChatCreate chatCreate) {
		super(activity);
		this.activity=activity;
		this.chatCreate =  chatCreate;
	}

	@Override
	protected void createView() {
		setContentView(R.layout.activity_share_activity);
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener( new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				dismissD();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText("选择发送人");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mListView = (ListView)findViewById(R.id.listView);
		mData = new ArrayList<ChooseContact>();
		List<RecentChatService.RecentChatInfo> recentList = RecentChatService.newRecentChatService(activity).getCurrentRecentChats();//获取数据
		// The first entry returned by the service is removed; an empty list is left as is.
		if(recentList.size()>0){
			recentList.remove(0);
		}
		for(final RecentChatService.RecentChatInfo info:recentList){
			// Entries with an empty owner are skipped, because the owner becomes the item id.
			if(TextUtils.isEmpty(info.getRecentChat().getMsgOwn()))continue;
			ChooseContact chats=new ChooseContact();
				
			chats.setId(info.getRecentChat().getMsgOwn());
			chats.setComponentId(info.getRecentChat().getComponentId());
			chats.setName(info.getChatSubject());
			
			if(info.getChatType() == RecentChatService.RecentChatType.SingleChat){
				
				chats.setType(0);
			}else{
				if(!info.getRecentChat().getComponentId().startsWith("groupchat."))continue;
				chats.setType(1);
			}
			mData.add(chats);
		}
		
		this.mAdapter = new ChooseContactAdapter(activity,mData);
		this.mListView.setAdapter(mAdapter);
		
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mData directly, which holds because the adapter shares this
				// same list.
				ChooseContact cc = mData.get(position);
					
					if(cc==null||TextUtils.isEmpty(cc.getId()))return;
           			createContact(cc);
					
				}
			});

		TextView showContact= (TextView) findViewById(R.id.show_contact);
		showContact.setVisibility(View.VISIBLE);
		showContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nested dialog's pick goes through createContact, so it notifies the callback
				// and also dismisses this dialog.
				CreateNewChatDialog createNewChatDialog = new CreateNewChatDialog(activity,new OnChatCreate() {
					@Override
					public void create(ChooseContact cc) {
						createContact(cc);
					}
				});
				createNewChatDialog.showInFullScreen();
			}
		});

	}

	/**
	 * The callback runs before the dialog is dismissed.
	 */
	private void createContact(ChooseContact cc) {
		this.chatCreate.create(cc);
		dismissD();
	}


	public interface OnChatCreate {
		void create(ChooseContact cc);
	}
}
