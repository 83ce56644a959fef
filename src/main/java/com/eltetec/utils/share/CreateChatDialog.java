/*
 * Chooser for where to share: a list of recent chats, with one row per share target above it. The
 * pick is reported through OnChatCreate. The two-argument constructor offers only the chat target.
 * createView loads recent chats into a ChooseContactAdapter and calls createTopView to build the
 * target rows. Every path ends in createContact, which hands the ChooseContact to the callback and
 * then dismisses this dialog.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ImUtils;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.BaseDialog;
import com.bradatro.andriodddit.utils.Utils;

import java.util.List;

public class CreateChatDialog extends BaseDialog {

	private Activity activity;
	private ListView mListView;
	private List<ChooseContact> mData;
	private ChooseContactAdapter mAdapter;
	private OnChatCreate chatCreate;
	private EltetecApplication application;
	private ShareTarget[] shreTarget;

	public CreateChatDialog(Activity activity, OnChatCreate chatCreate) {
		super(activity);
		this.activity = activity;
		this.chatCreate = chatCreate;
		application = (EltetecApplication) activity.getApplication();
		// This defaults to a single chat target.
		this.shreTarget = new ShareTarget[] { ShareTarget.chat };
	}

	public CreateChatDialog(Activity activity, OnChatCreate chatCreate, ShareTarget[] shreTarget) {
		super(activity);
		this.activity = activity;
		this.chatCreate = chatCreate;
		application = (EltetecApplication) activity.getApplication();
		// The array is used as given; an empty array adds no top rows.
		this.shreTarget = shreTarget;
	}

	@Override
	protected void createView() {
		setContentView(R.layout.activity_share_activity);
		findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissD();
			}
		});
		// 标题
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("发送给");
		findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
		this.mListView = (ListView) findViewById(R.id.listView);
		// mData is the same list the adapter shows, so a click position indexes it directly.
		this.mData = application.getRecentChatService().findShareRecentChat();
		this.mAdapter = new ChooseContactAdapter(activity, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				ChooseContact recentChat = mData.get(which);
				// Entries without an id are ignored, and a valid one is tagged with the chat
				// target before it is passed on.
				if (null != recentChat && !TextUtils.isEmpty(recentChat.getId())) {
					recentChat.setShareTarget(ShareTarget.chat);
					createContact(recentChat);
				}
			}
		});
		createTopView();
	}

	private void createTopView() {
		findViewById(R.id.recent_chat_tag).setVisibility(View.VISIBLE);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.top_lin);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Each target becomes a tappable text row, and a separator follows every row but the last;
		// for example, three targets give three rows and two separators.
		for (int i = 0; i < shreTarget.length; i++) {
			// The target is copied into a final local so that the click listener captures this
			// iteration's target.
			final ShareTarget shareTarget = shreTarget[i];
			TextView textView = new TextView(getContext());
			textView.setText(ImUtils.getEnumFieldValue(shareTarget));
			textView.setTextSize(getContext().getResources().getInteger(R.integer.edit_text_size));
			// The height is fixed at 55 dp, and the 14 dp top and bottom padding narrows the text
			// area inside it.
			textView.setHeight(PxUtil.dip2px(getContext(), 55));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(0, Utils.dip2px(getContext(), 14), 0, Utils.dip2px(getContext(), 14));
			Drawable drawable = activity.getResources().getDrawable(R.drawable.syrenia_more);
			// The arrow drawable needs explicit bounds of 8 by 15 dp, because setCompoundDrawables
			// does not size the drawable itself.
			drawable.setBounds(0, 0, PxUtil.dip2px(activity, 8), PxUtil.dip2px(activity, 15));
			textView.setCompoundDrawables(null, null, drawable, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.setMargins(PxUtil.dip2px(getContext(), 10), 0, PxUtil.dip2px(getContext(), 10), 0);
			textView.setLayoutParams(layoutParams);
			textView.setBackgroundResource(R.drawable.syrenia_press_bg);
			linearLayout.addView(textView);
			if (i < shreTarget.length - 1) {
				View view = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = Utils.dip2px(getContext(), 2);
				view.setLayoutParams(lp);
				view.setBackgroundResource(R.drawable.nr_line);
				linearLayout.addView(view);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat target opens a second chooser of groups and contacts. Its pick is
					// tagged with the chat target and goes through createContact, which dismisses
					// this dialog while the inner dialog dismisses itself, so both close.
					if (shareTarget == ShareTarget.chat) {
						CreateNewChatDialog createNewChatDialog = new CreateNewChatDialog(activity, new OnChatCreate() {
							@Override
							public void create(ChooseContact chooseContact) {
								chooseContact.setShareTarget(shareTarget);
								createContact(chooseContact);
							}
						});
						createNewChatDialog.showInFullScreen();
					} else {
						// Other targets need no contact, so a ChooseContact built from the target
						// alone is passed on.
						createContact(new ChooseContact(shareTarget));
					}
				}
			});
		}
	}

	private void createContact(ChooseContact recentChat) {
		// The callback runs first and dismissal follows; every selection path in this dialog goes
		// through here.
		this.chatCreate.create(recentChat);
		this.dismissD();
	}

	public interface OnChatCreate {
		public void create(ChooseContact chooseContact);
	}

}
