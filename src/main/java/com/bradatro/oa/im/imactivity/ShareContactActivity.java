/*
 * Builds a list of chat targets from two content providers, groups first and then unified
 * contacts, and shows it in a list. Tapping a row returns that entry serialized under
 * "ChooseContact" in the launching intent with RESULT_OK. Groups get type 1 and a component id
 * from GroupChatHandler.getGroupDomain. Contacts get type 0, an empty component id and a display
 * name from RosterService. Rows without an id are left out, and any exception during loading is
 * only printed.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imwedgit.ChooseContactAdapter;
import com.bradatro.oa.imgroupchat.GroupChatHandler;
import com.bradatro.oa.model.ChooseContact;

import java.util.ArrayList;

public class ShareContactActivity extends BaseActivity {

	/**
	 * Row positions in the list view index this list directly, since the adapter is built from the
	 * same list.
	 */
	private ArrayList<ChooseContact> mData;
	private ListView mListView;
	private ChooseContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<ChooseContact>();
		try {

			// The selection is built by CursorUtil.getWhere from the column available and the
			// value "1".
			Cursor c = this.getContentResolver().query(MyGroup.CONTENT_URI,
					null, CursorUtil.getWhere("available", "1"),
					null, null);
			while (c.moveToNext()) {
				MyGroup item = MyGroup.getGroupFromCursor(c);
				// Rows that cannot be turned into a group, or that have no entity id, are skipped.
				if (item == null || TextUtils.isEmpty(item.getEntityID())) {
					continue;
				}
				ChooseContact chooseContact = new ChooseContact();
				chooseContact.setId(item.getEntityID());
				chooseContact.setComponentId(GroupChatHandler.getGroupDomain(
						this, item));
				chooseContact.setName(item.getName());
				chooseContact.setType(1);
				if (!TextUtils.isEmpty(chooseContact.getId())) {
					mData.add(chooseContact);
				}
			}
			c.close();
			Cursor cursor = this.getContentResolver().query(
					ImUnifyContact.CONTENT_URI, null, null, null, null);
			ArrayList<ImUnifyContact> list = ImUnifyContact
					.getImUnifyContact(cursor);
			for (ImUnifyContact it : list) {

				ChooseContact chooseContact = new ChooseContact();
				chooseContact.setId(it.getImNumber());
				chooseContact.setComponentId("");
				chooseContact.setName(RosterService.newInstance(this)
						.getContactShowName(it));
				chooseContact.setType(0);
				if (!TextUtils.isEmpty(chooseContact.getId())) {
					mData.add(chooseContact);
				}
			}
			// The layout is set only after both queries have run.
			setContentView(R.layout.activity_share_activity);
			ImageView mBack = (ImageView) this
					.findViewById(R.id.syrenia_topview_backimg);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			TextView title = (TextView) this
					.findViewById(R.id.syrenia_topview_title);
			title.setText("选择发送人");
			TextView mRightButton = (TextView) this
					.findViewById(R.id.syrenia_topview_btnOk);
			// The confirm button is hidden because a single tap on a row already returns the
			// choice.
			mRightButton.setVisibility(View.GONE);
			mListView = (ListView) this.findViewById(R.id.listView);
			mAdapter = new ChooseContactAdapter(this, mData);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ChooseContact chooseContact = mData.get(position);
					// Reusing the launching intent keeps its extras in the result alongside the
					// chosen contact.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ChooseContact", chooseContact);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
