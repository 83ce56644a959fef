/*
 * Hosts the task screens as tabs and starts task creation from a top-bar button. supplyTabs
 * registers the principal, sent and join fragments with the base activity. The top-bar button
 * opens a full-screen contact picker, and a chosen contact is passed as a serializable extra to
 * CreateTaskActivity.
 */
package com.eltetec.functions.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.chat.taskchat.CreateTaskActivity;
import com.eltetec.res.R;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.CreateNewChatDialog;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.List;

public class TaskFragmentActivity extends BaseFragmentActivity {
	public final static int TAB_PRINCPLE = 0;
	public final static int TAB_SEND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Adds three tabs, each with its title string resource and fragment class; the join tab uses
	 * the literal id 3 rather than a named constant.
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
	    tabs.add(new TabInfo(TAB_PRINCPLE, getString(R.string.task_principal_titles), TaskPrincipalFragment.class));
	    tabs.add(new TabInfo(TAB_SEND, getString(R.string.task_sended_titles), TaskSendedFragment.class));
		tabs.add(new TabInfo(3, getString(R.string.task_join_titles), TaskJoinFragment.class));
	    return 0;
	}

	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		// Sets the content view before the base class's top-bar setup, which is handed the title,
		// the button text "发任务" and the click handler.
		setContentView(R.layout.activity_default_fragment);
		this.initTopView(getResources().getString(R.string.task_manage), "发任务", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendTaskDialog();
			}
		});
	}

	private void sendTaskDialog() {
		new CreateNewChatDialog(this, new CreateChatDialog.OnChatCreate() {
			@Override
			public void create(ChooseContact contact) {
				// A null contact means nothing was chosen, and no activity is started.
				if(contact != null) {
					Intent intent = new Intent(TaskFragmentActivity.this, CreateTaskActivity.class);
					Bundle bundle = new Bundle();
					// CreateTaskActivity reads the chosen contact from the "ChooseContact" key.
					bundle.putSerializable("ChooseContact", contact);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}, false, "请选择发送对象", true).showInFullScreen();
	}

}
