/*
 * Shows the details of one report sub-item received in the "businessDailyPaperItem" extra.
 * onCreate first builds the title bar and table, then requests the data. Type C calls
 * "crmGetCustomerInfo" and type F calls "crmGetFollowupInfo", each with the item's id. When the
 * reply's "success" flag is true, its "messages" object becomes ordered label/value pairs, and
 * addView turns each pair into a table row. The table reference is set by initTopView and written
 * by the success callback, so that order of setup is needed.
 */
package com.bradatro.oa.departmentwork;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.BusinessDailyPaperType;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.BusinessDailyPaperItem;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.json.JSONObject;

public class BusinessDailyPaperDetialShowActivity extends BaseActivity implements IOaInterface {

	/**
	 * Assigned in initTopView after setContentView. addView adds every row and separator here.
	 */
	private TableLayout tableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When the extra is missing, a failure toast is shown and the screen is closed.
			if (!getIntent().hasExtra("businessDailyPaperItem")) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			// initTopView must come first because it sets the content view and tableLayout, which
			// the request's success callback fills through addView.
			initTopView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() throws Exception {
		setContentView(R.layout.client_show_activity);
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		tableLayout = (TableLayout) findViewById(R.id.clientshow_tablayout);
		BusinessDailyPaperItem paperItem = (BusinessDailyPaperItem) getIntent().getSerializableExtra("businessDailyPaperItem");
		// Only types C and F set a title. Any other type keeps the layout's default text.
		if (paperItem.getType() == BusinessDailyPaperType.C) {
			((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.customer_detial));
		} else if (paperItem.getType() == BusinessDailyPaperType.F) {
			((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.follow_detial));
		}
	}

	private void initData() throws Exception {
		final BusinessDailyPaperItem paperItem = (BusinessDailyPaperItem) getIntent().getSerializableExtra("businessDailyPaperItem");
		// For a type other than C or F the service name stays empty.
		String url = "";
		if (paperItem.getType() == BusinessDailyPaperType.C) {
			url = "crmGetCustomerInfo";
		} else if (paperItem.getType() == BusinessDailyPaperType.F) {
			url = "crmGetFollowupInfo";
		}
		JSONObject params = new JSONObject();
		// The numeric id is sent as a string under "id".
		JsonHelper.setString(params, "id", String.valueOf(paperItem.getId()));
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, url, params, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					// Nothing is displayed when "success" is false. A missing key or "messages"
					// object throws, and the catch prints it.
					if (ret.getBoolean("success")) {
						if (paperItem.getType() == BusinessDailyPaperType.C) {
							showCustomer(ret.getJSONObject("messages"));
						} else if (paperItem.getType() == BusinessDailyPaperType.F) {
							showFollow(ret.getJSONObject("messages"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Turns a follow-up JSON object into label/value rows. The LinkedHashMap keeps insertion
	 * order, so rows appear as follow date, contact, customer, method, content, feedback, next
	 * date, next content, create date, creator. Dates are formatted as yyyy-MM-dd. Null or empty
	 * fields are skipped. Labels are the keys, so two labels with the same text would keep only
	 * the later value.
	 */
	private void showFollow(JSONObject jsonObject) throws Exception {
		FollowUp followUp = JsonAnalysis.getFollowUp(jsonObject);
		LinkedHashMap<String, String> followUpMap = new LinkedHashMap<String, String>();
		if (followUp.getContactDate() != null) {
			followUpMap.put(getResources().getString(R.string.follow_time), DateUtil.dateToString(followUp.getContactDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getContactName())) {
			followUpMap.put(getResources().getString(R.string.followup_contactname), followUp.getContactName());
		}
		if (!TextUtils.isEmpty(followUp.getCustomerName())) {
			followUpMap.put(getResources().getString(R.string.followup_customer), followUp.getCustomerName());
		}
		if (followUp.getContactMethod() != null) {
			// The null check is on the method, but the value stored is its name. An empty name is
			// dropped by the filter below.
			followUpMap.put(getResources().getString(R.string.followup_contacttype), followUp.getContactMethodName());
		}
		if (!TextUtils.isEmpty(followUp.getContent())) {
			followUpMap.put(getResources().getString(R.string.followup_content), followUp.getContent());
		}
		if (!TextUtils.isEmpty(followUp.getFeedback())) {
			followUpMap.put(getResources().getString(R.string.followup_feedback), followUp.getFeedback());
		}
		if (followUp.getNextFollowupDate() != null) {
			followUpMap.put(getResources().getString(R.string.followup_nextfollowdate), DateUtil.dateToString(followUp.getNextFollowupDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getNextFollowupContent())) {
			followUpMap.put(getResources().getString(R.string.followup_nextfollowcontent), followUp.getNextFollowupContent());
		}
		if (followUp.getCreateDate() != null) {
			followUpMap.put(getResources().getString(R.string.followup_createdate), DateUtil.dateToString(followUp.getCreateDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getCreateUserName())) {
			followUpMap.put(getResources().getString(R.string.followup_createusername), followUp.getCreateUserName());
		}
		Iterator<Entry<String, String>> it = followUpMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// This filter also catches empty values that passed a null-only check above.
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	/**
	 * Builds the customer field list from the shared configuration XmlUtil.customerMenuShowList.
	 * Only entries with both a field name and a title are kept. The two lists stay index-aligned,
	 * so field i is shown under title i. Pairs with an empty label or value are not rendered.
	 */
	private void showCustomer(JSONObject jsonObject) throws Exception {
		ArrayList<CustomerConfigurationMenuShow> customerMenuList = XmlUtil.customerMenuShowList;
		ArrayList<String> fieldNameList = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		for (CustomerConfigurationMenuShow cItem : customerMenuList) {
			if (cItem != null && !TextUtils.isEmpty(cItem.getFieldName()) && !TextUtils.isEmpty(cItem.getTitleName())) {
				fieldNameList.add(cItem.getFieldName());
				titleNameList.add(cItem.getTitleName());
			}
		}
		LinkedHashMap<String, String> customerMap = JsonAnalysis.GetCustomerShowWithTitle(this, jsonObject, fieldNameList, titleNameList, false);
		Iterator<Entry<String, String>> it = customerMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	/**
	 * Appends one two-cell row and then a separator line to tableLayout. The label cell is 80dp
	 * wide with a 10dp left margin and 13dp vertical padding. The value cell wraps over several
	 * lines and is 70% of the screen width, rounded. For a 1080 px wide screen, Math.rint(756.0)
	 * gives 756 px.
	 */
	public void addView(final String key, final String value) throws Exception {

		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		TableRow tr = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 13), 0, Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.leftMargin = Utils.dip2px(this, 10);
		layoutParams.width = Utils.dip2px(this, 80);
		layoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);
		TextView transView = new TextView(this);
		transView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		// Unlike the label cell, these paddings are raw pixels, not dp.
		transView.setPadding(5, 10, 0, 8);
		transView.setWidth((int) Math.rint(screenWidth * 0.7));
		transView.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		transView.setSingleLine(false);
		transView.setGravity(Gravity.CENTER_VERTICAL);
		transView.setText(value);
		transView.setTag(value);
		tr.addView(transView);
		tableLayout.addView(tr);
		View view = new View(this);
		TableRow.LayoutParams layoutParamsForLine = new TableRow.LayoutParams();
		// The separator's 800 px width, 3 px height and 10/100 margins are raw pixels and do not
		// scale with density.
		layoutParamsForLine.width = 800;
		layoutParamsForLine.height = 3;
		layoutParamsForLine.leftMargin = 10;
		layoutParamsForLine.rightMargin = 100;
		view.setLayoutParams(layoutParamsForLine);
		view.setBackgroundResource(R.drawable.nr_line);
		tableLayout.addView(view);
	}
}
