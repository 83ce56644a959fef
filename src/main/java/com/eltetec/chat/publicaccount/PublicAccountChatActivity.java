/*
 * Adapts the shared chat screen to a public account conversation through its overrides: recent
 * type "PA", message type 1, a fixed component id, and two received-message view templates.
 * onCreate loads the Account stored under msgOwn; if there is none, it requests a download and
 * closes. Otherwise the input bar is hidden, the account name is shown as the title, and a menu
 * button opens the account info screen. When that screen returns RESULT_OK for ACCOUNT_CANCEL,
 * this chat closes too.
 */
package com.eltetec.chat.publicaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Account;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.PublicAccountChatArticleMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.PublicAccountChatTextReceivedMessageViewTemplate;

import java.util.List;

public class PublicAccountChatActivity extends AbstractChatActivity {

	private Account account;

	@Override
	protected String getRecentTypeId() {
		return "PA";
	}

	@Override
	protected int getMsgType() {
		return 1;
	}

	@Override
	protected List<MessageProperties> queryMessages(int start, int limit) {
		return null;
	}

	@Override
	protected String getCompId(Context applicationContext, String msgOwn) {
		return "public-account";
	}

	@Override
	protected void setSpecialAttribute(Message msg) {
	}

	@Override
	protected int getCount() {
		return -1;
	}

	@Override
	protected View getListHeaderView(Context applicationContext) {
		return null;
	}

	@Override
	protected String orderMsg() {
		return null;
	}

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		// Only the text-received and article templates are supplied, so these two decide how
		// messages in this chat are rendered.
		return new MessageViewTemplate[] { new PublicAccountChatTextReceivedMessageViewTemplate(), new PublicAccountChatArticleMessageViewTemplate() };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// msgOwn comes from the superclass and is used as the Account key. A persistence error
			// is only logged and then handled like a missing account.
			account = application.getEntityManager().get(Account.class, msgOwn);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		if (account == null) {
			// The download is only requested; the screen closes at once and does not wait for the
			// result.
			PublicAccountService.getInstance(this).downloadAccountInfo(msgOwn);
			finish();
		} else {
			setView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
	}

	private void setView() {
		RelativeLayout activity_chat_inputBar = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
		// Hiding the input bar leaves no way to type or send, so this chat only shows messages.
		activity_chat_inputBar.setVisibility(View.GONE);

		TextView titleName = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText(account.getName());

		ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_menu);
		imgMenu.setVisibility(View.VISIBLE);
		imgMenu.setImageResource(R.drawable.public_account_psns);
		imgMenu.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The padding is 5dp on the left and right and 10dp on the top and bottom, converted to
		// pixels for the current display.
		imgMenu.setPadding(PxUtil.dip2px(PublicAccountChatActivity.this, 5), PxUtil.dip2px(PublicAccountChatActivity.this, 10), PxUtil.dip2px(PublicAccountChatActivity.this, 5),
				PxUtil.dip2px(PublicAccountChatActivity.this, 10));

		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicAccountChatActivity.this, PublicAccountInfoActivity.class);
				// The info screen gets the account plus a "yes" flag; the ACCOUNT_CANCEL request
				// code links its result back to onActivityResult.
				intent.putExtra("hasFocus", "yes");
				intent.putExtra("account", account);
				startActivityForResult(intent, ACCOUNT_CANCEL);
			}
		});
	}

	/**
	 * Request code for the info screen; a RESULT_OK reply with this code closes the chat.
	 */
	public static final int ACCOUNT_CANCEL = 12;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results skip even the superclass handling.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case ACCOUNT_CANCEL:
				// An OK result from the account info screen ends this chat as well.
				finish();
				break;
			default:
				break;
			}
		}
	}
}
