/*
 * Chooser that lists groups and contacts as ChooseContact entries and reports the tapped one
 * through CreateChatDialog.OnChatCreate before dismissing itself. createView builds the list first
 * and the layout after, so the data is ready when the adapter is attached. Constructor flags
 * decide whether groups are included, which contact source is used and what title is shown.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Contact;
import com.eltetec.entity.Group;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class CreateNewChatDialog extends BaseDialog {

	private Activity activity;
	private ListView mListView;
	private ArrayList<ChooseContact> mData;
	private ChooseContactAdapter mAdapter;
	private CreateChatDialog.OnChatCreate chatCreate;
	private EltetecApplication application;
	/**
	 * The defaults give groups plus all available contacts under the default title; only the
	 * five-argument constructor changes them.
	 */
	private boolean hasGroup = true;
	private String title;
	private boolean isWork = false;

	public CreateNewChatDialog(Activity activity, CreateChatDialog.OnChatCreate chatCreate) {
		super(activity);
		this.activity = activity;
		this.chatCreate = chatCreate;
		application = (EltetecApplication) activity.getApplication();
	}

	public CreateNewChatDialog(Activity activity, CreateChatDialog.OnChatCreate chatCreate, boolean hasGroup,
			String title, boolean isWork) {
		super(activity);
		this.activity = activity;
		this.chatCreate = chatCreate;
		this.hasGroup = hasGroup;
		this.title = title;
		this.isWork = isWork;
		application = (EltetecApplication) activity.getApplication();
	}

	@Override
	protected void createView() {
		mData = new ArrayList<ChooseContact>();
		try {
			if (hasGroup) {
				List<Group> groupList = application.getGroupService().findAvailabledGroups();
				for (Group group : groupList) {
					// Groups need an id and the available flag. Each becomes a type 1 entry with
					// component id groupchat., which the adapter maps to a group icon.
					if (group != null && group.getId() != null && group.getAvailable()) {
						mData.add(new ChooseContact(group.getId(), "groupchat.", group.getName(),
								1, ShareTarget.chat));
					}
				}
			}
			List<Contact> contactList;
			// isWork selects the workmate list instead of all available contacts.
			if (isWork) {
				contactList = application.getContactService().findAvailableWorkmate();
			} else {
				contactList = application.getContactService().findAvailableContact();
			}
			for (Contact contact : contactList) {
				// Contacts need an IM number and the valid flag. Each becomes a type 0 entry keyed
				// by that number with an empty component id, so the adapter loads its icon through
				// the icon loader.
				if (contact != null && contact.getImNumber() != null && contact.getValid()) {
					mData.add(new ChooseContact(contact.getImNumber(), "", application.getContactService()
							.getContactShowName(contact), 0, ShareTarget.chat));
				}
			}
			setContentView(R.layout.activity_share_activity);
			findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissD();
				}
			});
			// 标题
			if (TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择发送人");
			} else {
				((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);
			}
			findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
			this.mListView = (ListView) findViewById(R.id.listView);
			this.mAdapter = new ChooseContactAdapter(activity, mData);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
					// No id check is made here, unlike the recent-chat list, because entries were
					// already filtered while mData was built.
					ChooseContact chooseContact = mData.get(which);
					chatCreate.create(chooseContact);
					dismissD();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
