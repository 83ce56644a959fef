/*
 * Binds each RecentChat to a row of the recent-conversation list: type icon, subject, formatted
 * last time, a status receipt image, expression-converted body text, an unread badge, a priority
 * marker and an optional selection checkbox. Selection mode is driven by the check array.
 * showRmoveCheckBox allocates one flag per item, convert shows the boxes and writes taps into the
 * array, finishChecked collects the flagged items, and initCheckBox drops the array to leave the
 * mode. Flags are indexed by position in mDatas as the list stood when the array was allocated.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatStatus;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecentFragmentAdapter extends AbstractAdapter<RecentChat> {

	/**
	 * Held as an Activity because convert and setStatusImage use it for resource decoding, icon
	 * lookup and dip conversion.
	 */
	private Activity context;
	/**
	 * The same list given to the superclass; finishChecked maps flag positions back to items
	 * through it.
	 */
	private List<RecentChat> mDatas;
	/**
	 * Null means selection mode is off and every checkbox is hidden; otherwise it holds one flag
	 * per position, all false when allocated.
	 */
	private boolean[] check=null;
	/**
	 * Decoded once here and shared by every row whose entity has priority 1, instead of decoding
	 * on each bind.
	 */
	private BitmapDrawable bitmapDrawable;
	public RecentFragmentAdapter(Activity context, List<RecentChat> mDatas) {
		super(context, mDatas, R.layout.recent_list_item);

		this.context = context;
		this.mDatas = mDatas;
		bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.recent_front));
	}

	/**
	 * Enters selection mode with every item unchecked; notifyDataSetChanged rebinds the visible
	 * rows so convert shows their boxes.
	 */
	public void showRmoveCheckBox() {

		check = new boolean[mDatas.size()];
		this.notifyDataSetChanged();
	}
	
	/**
	 * Leaves selection mode and discards any flags; the rebind hides the boxes again.
	 */
	public void initCheckBox(){
		check =null;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns flagged items in list order and needs selection mode to be on. For example, flags
	 * [false, true, true] over chats A, B, C give [B, C].
	 */
	public List<RecentChat> finishChecked() {

		List<RecentChat> l = new ArrayList<RecentChat>();

		for (int i = 0; i < check.length; i++) {

			if (check[i]) {

				l.add(mDatas.get(i));
			}
		}
		return l;
	}

	@Override
	public void convert(final BaseViewHolder holder,
			final RecentChat recentChat, final int position) {
		// The chat's type supplies the icon; when it returns null, the default drawable is decoded
		// on each bind.
		Drawable drawableIcon = recentChat.getType().getIcon(context,
				recentChat);
		if (drawableIcon == null)
			drawableIcon = new BitmapDrawable(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon_default));
		holder.setImageBitmapDrable(R.id.icon, drawableIcon);
		holder.setText(R.id.top_name,
				android.text.TextUtils.isEmpty(recentChat.getSubject()) ? ""
						: recentChat.getSubject());
		// Stays empty when there is no last time, so a recycled row does not keep the previous
		// row's time.
		String timeTxt = "";

		if (recentChat.getLastTime() != null)
			timeTxt = DateUtil.getRecentChatTime(recentChat.getLastTime()
					.getTime());
		holder.setText(R.id.time, timeTxt);

		setStatusImage(holder, recentChat.getStatus());
		
	
		// Content runs through the expression converter at size 18 so emoticon codes render as
		// images; null or empty content becomes "".
		holder.setText(
				R.id.body,
				FaceConversionUtil.getInstace(context).getExpressionString(
						context,
						android.text.TextUtils.isEmpty(recentChat.getContent()) ? ""
								: recentChat.getContent(), 18));

		TextView unReadCounText = (TextView) holder.getView(R.id.unread_count);

		// The badge shows only for a positive count; zero or a negative count hides it and resets
		// the text.
		if (recentChat.getUnreadMessageCount() > 0) {
			unReadCounText.setVisibility(View.VISIBLE);
			unReadCounText.setText(Integer.toString(recentChat
					.getUnreadMessageCount()));
		} else {
			unReadCounText.setVisibility(View.GONE);
			unReadCounText.setText(Integer.toString(0));
		}
		final CheckBox checkBox = (CheckBox) holder.getView(R.id.box);
		// Both branches set visibility explicitly because row views are recycled across positions.
		if (check != null) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(check[position]);
			// A new listener is set on each bind, capturing this row's position, so a tap stores
			// the box's new state in check at that index.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					check[position] = checkBox.isChecked();
					checkBox.setChecked(check[position]);
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
		ImageView fornt = (ImageView) holder.getView(R.id.front);
		// Only an entity priority of exactly 1 shows the marker; otherwise the image is cleared
		// and hidden.
		if (1 == recentChat.getEntity().getPriority()) {

			fornt.setVisibility(View.VISIBLE);
			fornt.setImageDrawable(bitmapDrawable);
		} else {
			fornt.setVisibility(View.GONE);
			fornt.setImageDrawable(null);
		}
	}

	/**
	 * Sizes the receipt image to a 15dp square, then chooses its background by status; a null
	 * status hides it and returns early.
	 */
	protected void setStatusImage(BaseViewHolder holder,
			RecentChatStatus status) {
		ImageView receiptImg = (ImageView) holder.getView(R.id.recepit);
		if (status == null) {
			receiptImg.setVisibility(View.GONE);
		} else {
			receiptImg.setVisibility(View.VISIBLE);
		}
		// The layout params are changed in place and set back on the view so the new size takes
		// effect.
		ViewGroup.LayoutParams params = receiptImg.getLayoutParams();
		params.width = PxUtil.dip2px(context, 15);
		params.height = PxUtil.dip2px(context, 15);
		receiptImg.setLayoutParams(params);
		receiptImg.setVisibility(View.VISIBLE);
		if (status == null) {
			receiptImg.setVisibility(View.GONE);
			return;
		}
		switch (status) {
		case Received:
			receiptImg.setBackgroundResource(R.drawable.syrenia_msg_received);
			break;
		case Sending:
			receiptImg.setBackgroundResource(R.drawable.syrenia_msg_sending);
			break;
		case SendFailed:
			receiptImg.setBackgroundResource(R.drawable.msg_unsend);
			break;
		case SentToClient:
			receiptImg.setBackgroundResource(R.drawable.syrenia_msg_c2c);
			break;
		case SentToServer:
			receiptImg.setBackgroundResource(R.drawable.syrenia_msg_c2s);
			break;
		}
	}
}
