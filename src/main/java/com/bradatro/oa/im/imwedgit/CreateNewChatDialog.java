/*
 * Dialog that offers every available group and every unified contact as a send target. Groups with
 * available equal to 1 are read from the MyGroup provider as type 1 items, with a component id
 * from GroupChatHandler. Contacts from ImUnifyContact become type 0 items with an empty component
 * id and a display name from RosterService. Groups come first, then contacts, and items with empty
 * ids are left out. A pick passes the item to the callback and dismisses the dialog.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.imgroupchat.GroupChatHandler;
import com.bradatro.oa.model.ChooseContact;

import java.util.ArrayList;

public class CreateNewChatDialog extends BaseDialog {
	private Activity activity;
	private ListView mListView;
	private ArrayList<ChooseContact> mData;
	private ChooseContactAdapter mAdapter;
	private CreateChatDialog.OnChatCreate chatCreate;

	public CreateNewChatDialog(Activity activity,CreateChatDialog.OnChatCreate chatCreate) {
		super(activity);
		this.activity = activity;
		this.chatCreate =  chatCreate;
	}

	@Override
	protected void createView() {
		mData = new ArrayList<ChooseContact>();

		try {
			Cursor cur = null;
			cur = activity.getContentResolver().query(MyGroup.CONTENT_URI,
					null, CursorUtil.getWhere("available", "1"),
					null, null);
			// The cursor is closed once every row has been read.
			while (cur.moveToNext()) {
				MyGroup group = MyGroup.getGroupFromCursor(cur);
				// Groups lacking an entity id are dropped, since that id becomes the item id.
				if (group != null&& !TextUtils.isEmpty(group.getEntityID())) {
					ChooseContact chats = new ChooseContact();

					chats.setId(group.getEntityID());
					chats.setComponentId(GroupChatHandler.getGroupDomain(activity,group));
					chats.setName(group.getName());

					chats.setType(1);

					if(!TextUtils.isEmpty(chats.getId())) {
						mData.add(chats);
					}
				}
			}
			cur.close();

			Cursor cr = activity.getContentResolver().query(ImUnifyContact.CONTENT_URI, null, null, null, null);
			// Contacts are listed in the order the provider returns them, after all groups.
			ArrayList<ImUnifyContact> imUnifyContacts = ImUnifyContact.getImUnifyContact(cr);
			for(ImUnifyContact imUnifyContact:imUnifyContacts){
				ChooseContact chats = new ChooseContact();
				chats.setId(imUnifyContact.getImNumber());
				chats.setComponentId("");
				chats.setName(RosterService.newInstance(activity).getContactShowName(imUnifyContact));
				chats.setType(0);
				if(!TextUtils.isEmpty(chats.getId())) {
					mData.add(chats);
				}
			}

			// The layout and adapter are set only after both queries finish, so the list is
			// complete when it first shows; an exception before this point leaves the content view
			// unset.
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
			mAdapter = new ChooseContactAdapter(activity,mData);
			this.mListView.setAdapter(mAdapter);
			this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					// No empty-id check is needed here, because such items were never added while
					// building mData.
					ChooseContact cc = mData.get(position);
					chatCreate.create(cc);
					dismissD();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
