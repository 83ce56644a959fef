/*
 * Lists new-friend entries and keeps the list in step with the new-friend service. onCreate first
 * marks every unread ImNewFriend row as read and fires the service's listeners, then builds the
 * views and registers itself as a listener until onDestroy. Each onFriendsChanged call reloads the
 * full list from findFirnds into a fresh adapter while keeping the scroll position. The top-right
 * button opens AddContactActivity.
 */
package com.eltetec.functions.newfriend;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.res.R;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

public class NewContactActivity extends BaseActivity implements
		NewFriendListener {

	private ListView mListerView;
	private NewFriendAdapter mAdapter;
	private List<ImNewFriend> mData;
	private int lastSelection = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contact);

		// Together with the where clause on UN_READ and the argument 1, this turns every row with
		// UN_READ = 1 into UN_READ = 0.
		ContentValues values = new ContentValues();
		values.put("UN_READ", 0);
		try {
			// 将所有未读消息改为已经读取
			application.getEntityManager().update(
					ImNewFriend.class,
					values,
					QueryWhereUtil.toWhereClause("UN_READ"),
					new Object[]{1});

			// 通知所有消息标记为已读
			application.getNewFriendService()
					.fireNewFriendListener();
		} catch (PersistException e) {
			// If the update fails, the listeners are not fired, but the views and the list still
			// load below.
			e.printStackTrace();
		}

		initView();

		// Registration happens after the fire above, so this activity does not receive that first
		// notification; the loadData call inside initView supplies the initial list instead.
		application.getNewFriendService().addNewFriendtListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate so the service no longer calls loadData on a
		// destroyed activity.
		application.getNewFriendService().removeNewFriendListener(this);
	}

	private void initView() {
		// 初始化头部点击事件
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});

		// 设置标题和右侧按钮文字
		((TextView) findViewById(R.id.syrenia_topview_title))
				.setText(getResources().getString(R.string.new_contact));

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.add_im_contact));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(NewContactActivity.this, AddContactActivity.class);  
				startActivity(intent);
			}
		});
		
		mListerView = (ListView) findViewById(R.id.listView);
		
		loadData();
	}

	private void loadData() {
		// The first visible row is saved before a new adapter replaces the old one, then restored
		// with setSelection so a reload does not jump back to the top.
		lastSelection = mListerView.getFirstVisiblePosition();
		mData = application.getNewFriendService().findFirnds();
		
		// A new adapter is built on each reload instead of changing the old adapter's list.
		mAdapter = new NewFriendAdapter(NewContactActivity.this, mData);
		mListerView.setAdapter(mAdapter);
		mListerView.setSelection(lastSelection);
	}

	@Override
	public void onFriendsChanged() {
		loadData();
	}

}
