/*
 * Binds each ImNewFriend to a list row: avatar, nickname, incoming-type label, and the status text
 * and buttons that depend on the row's state. Rows in state init show an add button that sends a
 * friend request built from the user's own profile; rows in state from show an accept button. On
 * success, each handler changes the item in memory, persists it through the entity manager and
 * calls notifyDataSetChanged so convert redraws the row under its new state. Failures reported by
 * the service only show a toast.
 */
package com.eltetec.functions.newfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

/**
 * 
 * @see NewContactActivity
 */
public class NewFriendAdapter extends AbstractAdapter<ImNewFriend> {
	/**
	 * Decoded once per adapter and reused for any row whose stored photo bytes do not decode to a
	 * bitmap.
	 */
	private Bitmap defBitmap;
	private Activity activity;
	
	public NewFriendAdapter(Activity activity, List<ImNewFriend> mDatas) {
		super(activity, mDatas, R.layout.new_contact_listview_item);
		this.activity = activity;
		defBitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.icon_default);
	}

	@Override
	public void convert(BaseViewHolder holder, final ImNewFriend item, int position) {
		ImageView icon=(ImageView) holder.getView(R.id.icon);
		// Without stored photo bytes, the icon service's loader is asked for the icon by IM number
		// instead of decoding anything locally.
		if (item.getPhoto() == null || item.getPhoto().length == 0
				) {
			this.application.getIconService().getIconLoader()
					.requestIcon(item.getImNumber(), icon);
		} else {
			Bitmap bitmap = BitmapFactory.decodeByteArray(item.getPhoto(), 0, item.getPhoto().length);
			if(bitmap!=null){
				bitmap = BitmapUtil.cutBitMap(bitmap);
				icon.setImageBitmap(bitmap);
			}else {
				icon.setImageBitmap(defBitmap);
			}
		}
		
		// Group-application rows get the group icon, overriding whatever the photo branch above
		// set.
		if (item.getIncomingType()!= null && item.getIncomingType()==NewFriendIncomingType.applyGroup) {
			icon.setImageResource(R.drawable.recentchat_group);
		}

		holder.setText(R.id.name, item.getNickName());

		TextView txtCoutent=(TextView) holder.getView(R.id.coutent);
		TextView txtState=(TextView) holder.getView(R.id.state);
		
		Button addBtn=(Button) holder.getView(R.id.add_new_contact);
		Button agreBtn=(Button)holder.getView(R.id.agre_new_contact);
		
		// With a null incoming type, the content text is not set here.
		if (item.getIncomingType() != null) {
			txtCoutent.setText(ImUtils.getEnumFieldValue(item.getIncomingType()));
		}
		// Each case decides which of the status text, add button and accept button are visible.
		// For example, state to shows only the "待验证" status, and finish also replaces the content
		// text.
		switch (item.getState()) {
		case init: {
			txtState.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
			agreBtn.setVisibility(View.GONE);
			break;
		}
		case from: {
			txtState.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
			agreBtn.setVisibility(View.VISIBLE);
			break;
		}
		case to: {
			txtState.setVisibility(View.VISIBLE);
			txtState.setText("待验证");
			addBtn.setVisibility(View.GONE);
			agreBtn.setVisibility(View.GONE);
			break;
		}
		case finish: {
			txtCoutent.setText("已添加为好友");
			txtState.setVisibility(View.GONE);
			addBtn.setVisibility(View.GONE);
			agreBtn.setVisibility(View.GONE);
			break;
		}
		case applyGroup: {
			txtCoutent.setText("已申请加群");
			txtState.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
			agreBtn.setVisibility(View.GONE);
			break;
		}
		}
		
		// The state is re-checked at click time, so a click only sends a request while the item is
		// still in state init.
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() != null && item.getState() == NewFriendState.init) {
					final WaitContactInfo info = new WaitContactInfo();
					info.setRequestUser(application.getContactService().getMyImNumber());
					info.setRequestNickName(application.getContactService()
							.getMyName());
					// A null mobile number becomes an empty string, so the request never carries
					// null for it.
					String phone= application.getUserPreference().getUserInfo().getMobile();
					if(phone==null){
						phone="";
					}
					info.setRequestMobilePhone(phone);
					// The remark sent with the request is the user's own name, the same value as
					// the nickname above.
					info.setRequestRemark(application.getContactService().getMyName());
					info.setToUser(item.getImNumber());
					info.setToMobilePhone(item.getMobile());
					info.setToNickName(item.getNickName());

					application
							.getNewFriendService()
							.addFriend(activity, info,
									new SuccessCallback<Command>() {

										@Override
										public void onResult(Command result) {
											// The local item is brought in line with the sent
											// request: state to makes the next bind show the
											// pending status and hide both buttons.
											item.setRemark(info.getRequestRemark());
											item.setUnread(false);
											item.setState(NewFriendState.to);
											item.setIncomingType(NewFriendIncomingType.outgoing);
											try {
												application.getEntityManager().update(item);
											} catch (PersistException e) {
												e.printStackTrace();
											}
											ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.handler_success));
											notifyDataSetChanged();
										}
									}, new FailureCallback() {

										@Override
										public void onFailure(Throwable e) {
											ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
										}
									});
				}
			}
		});

		agreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same click-time guard as the add button, here requiring state from.
				if (item.getState() != null && item.getState()==NewFriendState.from) {
					application.getNewFriendService().acceptFriendRequest(activity, item.getImNumber(), new SuccessCallback<Command>() {
						@Override
						public void onResult(Command result) {
							item.setUnread(false);
							// State finish makes the row show the added-as-friend text on the next
							// bind, with no buttons.
							item.setState(NewFriendState.finish);
							item.setIncomingType(NewFriendIncomingType.incoming);
							try {
								application.getEntityManager().update(item);
								notifyDataSetChanged();
								ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.handler_success));
								// The chat with the new friend opens only after the update
								// succeeds; a PersistException skips the refresh, the toast and
								// the chat.
								Intent intent = new Intent(activity, ChatActivity.class);
								intent.putExtra("msgOwn", item.getImNumber());
								activity.startActivity(intent);
							} catch (PersistException e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {
						
						@Override
						public void onFailure(Throwable e) {
							ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
						}
					});
				}
			}
		});
	}

}
