/*
 * Shows the details of one daily-report entry as a two-column table of label and value rows, where
 * the entry is either a created customer or a follow-up. onCreate expects the serializable
 * "businessDailyPaperItem" extra. initTopView then inflates the layout, wires the back button and
 * sets the title from the item's type. initData sends the item id to the server with a command
 * chosen by that same type. On a successful reply, the "messages" object goes to showCustomer or
 * showFollow, which build an ordered label-to-value map and pass each non-empty pair to addView,
 * which appends a row and a divider to the table found in initTopView.
 */
package com.eltetec.functions.business;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessDailyPaperDetialShowActivity extends BaseActivity {

	private TableLayout tableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both init methods read this same extra from the intent, so it is required for
			// anything to be shown.
			if (!this.getIntent().hasExtra("businessDailyPaperItem")) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				this.finish();
			}
			initTopView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化顶部菜单
	 */
	private void initTopView() throws Exception {
		// This must run before initData, because it sets the content view and assigns tableLayout,
		// which every addView call appends to.
		this.setContentView(R.layout.client_show_activity);
		((ImageView) this.findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		tableLayout = (TableLayout) this.findViewById(R.id.clientshow_tablayout);
		final BusinessDailyPaperItem paperItem = (BusinessDailyPaperItem) getIntent().getSerializableExtra("businessDailyPaperItem");
		// The title follows the item type: C is a customer, F is a follow-up.
		if (paperItem.getType() == BusinessDailyPaperType.C) {
			((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.customer_detial));
		} else if (paperItem.getType() == BusinessDailyPaperType.F) {
			((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.follow_detial));
		}
	}

	private void initData() throws Exception {
		final BusinessDailyPaperItem paperItem = (BusinessDailyPaperItem) getIntent().getSerializableExtra("businessDailyPaperItem");
		CmdUrl commandUrl = null;
		// The same type test picks the server command here and the renderer in the success
		// callback, so customers and follow-ups are never parsed with the wrong builder.
		if (paperItem.getType() == BusinessDailyPaperType.C) {
			commandUrl = CmdUrl.crmGetCustomerInfo;
		} else if (paperItem.getType() == BusinessDailyPaperType.F) {
			commandUrl = CmdUrl.crmGetFollowupInfo;
		}
		final JSONObject jsonObject = new JSONObject();
		// The numeric id is sent as a string, so an id of 42 goes out as "42".
		JsonUtil.setString(jsonObject, "id", String.valueOf(paperItem.getId()));
		new Invoke(this).getEntCommandCall().jsonInvoke(commandUrl,
				jsonObject,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// Only a reply whose "success" is true is rendered; otherwise the
							// table stays empty. A reply without that key makes getBoolean throw a
							// JSONException, which is printed by the catch below.
							if (result.getBoolean("success")) {
								if (paperItem.getType() == BusinessDailyPaperType.C) {
									showCustomer(result.getJSONObject("messages"));
								} else if (paperItem.getType() == BusinessDailyPaperType.F) {
									showFollow(result.getJSONObject("messages"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					// Request failures are ignored, leaving the table empty with no message shown.
					@Override
					public void onFailure(Throwable caught) {
					}
				});
	}

	//   日报之跟进
	private void showFollow(final JSONObject jsonObject) throws Exception {
		final FollowUp followUp = JsonUtil.getFollowUp(jsonObject);
		// A LinkedHashMap keeps insertion order, so the rows appear in exactly the order of the
		// puts below. The labels are the keys, so two labels with equal text would keep only the
		// later value.
		LinkedHashMap<String, String> followUpMap = new LinkedHashMap<String, String>();
		// Dates are shown as "yyyy-MM-dd". Null dates and empty strings add no entry.
		if (followUp.getContactDate() != null) {followUpMap.put(getResources().getString(R.string.follow_time), DateUtil.dateToString(followUp.getContactDate(), "yyyy-MM-dd"));}
		if (!TextUtils.isEmpty(followUp.getContactName())) {followUpMap.put(getResources().getString(R.string.followup_contactname), followUp.getContactName());}
		if (!TextUtils.isEmpty(followUp.getCustomerName())) {followUpMap.put(getResources().getString(R.string.followup_customer), followUp.getCustomerName());}
		// The null check is made on the method, but the row shows getContactMethodName(), which
		// can still be empty; the loop below drops such a value.
		if (followUp.getContactMethod() != null) {followUpMap.put(getResources().getString(R.string.followup_contacttype), followUp.getContactMethodName());}
		if (!TextUtils.isEmpty(followUp.getContent())) {followUpMap.put(getResources().getString(R.string.followup_content), followUp.getContent());}
		if (!TextUtils.isEmpty(followUp.getFeedback())) {followUpMap.put(getResources().getString(R.string.followup_feedback), followUp.getFeedback());}
		if (followUp.getNextFollowupDate() != null) {followUpMap.put(getResources().getString(R.string.followup_nextfollowdate), DateUtil.dateToString(followUp.getNextFollowupDate(), "yyyy-MM-dd"));}
		if (!TextUtils.isEmpty(followUp.getNextFollowupContent())) {followUpMap.put(getResources().getString(R.string.followup_nextfollowcontent), followUp.getNextFollowupContent());}
		if (followUp.getCreateDate() != null) {followUpMap.put(getResources().getString(R.string.followup_createdate), DateUtil.dateToString(followUp.getCreateDate(), "yyyy-MM-dd"));}
		if (!TextUtils.isEmpty(followUp.getCreateUserName())) {followUpMap.put(getResources().getString(R.string.followup_createusername), followUp.getCreateUserName());}
		for (Iterator<Map.Entry<String, String>> iterator = followUpMap.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// A second emptiness check catches values that passed a null-only test above, such as
			// the contact method name.
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	//  日报之客户
	private void showCustomer(final JSONObject jsonObject) throws Exception {
		// This map comes from CustomerService unfiltered, so both the label and the value are
		// checked before a row is added.
		Map<String, String> map = CustomerService.newInstance(this).GetCustomerShowWithTitle(jsonObject);
		for (Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	/**
	 * Each call appends one TableRow and then a divider. The label column is 80dp wide, with a
	 * 10dp left margin and 13dp vertical padding. The value column wraps onto several lines and is
	 * sized from the screen width. Nothing is removed, so calling it twice with the same pair
	 * shows two rows.
	 */
	public void addView(String left, String right) throws Exception {
		// The width is in pixels. For example, a 1080-pixel-wide screen gives a value column of
		// Math.rint(1080 * 0.7) = 756 pixels.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();    //屏幕宽度
		TableRow tr = new TableRow(this);
		//insert key
		TextView tv = new TextView(this);
		// The text colour is a string resource parsed by Color.parseColor, which throws
		// IllegalArgumentException for text it cannot parse; that exception reaches the caller's
		// catch.
		tv.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		// dip2px converts dp values to pixels for the device density, unlike the raw pixel padding
		// on the value view below.
		tv.setPadding(0, Utils.dip2px(this, 13), 0, Utils.dip2px(this, 13));
		tv.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.leftMargin = Utils.dip2px(this, 10);
		params.width = Utils.dip2px(this, 80);
		params.height = TableRow.LayoutParams.WRAP_CONTENT;
		tv.setLayoutParams(params);

		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(left);
		tr.addView(tv);
		//insert value
		TextView tv2 = new TextView(this);
		tv2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		tv2.setPadding(5, 10, 0, 8);
		tv2.setWidth((int) Math.rint(screenWidth * 0.7));
		tv2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		tv2.setSingleLine(false);
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setText(right);
		// The value is also stored as the view's tag.
		tv2.setTag(right);
		tr.addView(tv2);
		tableLayout.addView(tr);
		//insert line
		View v = new View(this);
		TableRow.LayoutParams params3 = new TableRow.LayoutParams();
		// The divider sizes and margins are raw pixels, not dp, so its thickness and length change
		// with screen density.
		params3.width = 800;
		params3.height = 3;
		params3.leftMargin = 10;
		params3.rightMargin = 100;
		v.setLayoutParams(params3);
		v.setBackgroundResource(R.drawable.nr_line);
		// The divider goes straight into the table, not inside the row, so each entry becomes a
		// row followed by a line.
		tableLayout.addView(v);
	}
}
