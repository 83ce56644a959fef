/*
 * Shows a read-only detail screen for one follow-up record passed in under the intent extra
 * "followUp". onCreate checks for the extra, sets the layout and then runs initFollowUp and
 * initTopView. initFollowUp copies the record's fields into an ordered label-to-text map and
 * passes it to showContact. showContact calls addView once per non-empty value, and addView
 * appends a two-column table row followed by a divider line. Values whose label equals one of two
 * fixed strings become underlined links that open BusManageActivity, with the value passed as
 * "compName".
 */
package com.eltetec.functions.crm.crmfollowup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FollowUpShowActivity extends BaseActivity {
	/**
	 * Holds the record read from the intent, and the display map is built from it.
	 */
	private FollowUp followUp;

	/**
	 * Set by showContact and then used by every addView call, so showContact has to run before any
	 * row is added.
	 */
	private TableLayout showTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When the extra is missing, a failure toast is shown and finish() is called; finish()
			// only asks for the activity to close, so the setup lines below still run.
			if (!getIntent().hasExtra("followUp")) {
				ToastUtil.showToast(
						this,
						Toast.LENGTH_SHORT,
						getResources().getString(
								R.string.toast_hand_fail));
				finish();
			}
			// The layout is set before initFollowUp and initTopView because both look up views by
			// id inside it.
			setContentView(R.layout.contact_show_tablayout);
			initFollowUp();
			initTopView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the back image to close the screen, sets the title and hides the confirm button, which
	 * has no use on a read-only page.
	 */
	private void initTopView() throws Exception {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.follow_detial));
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
	}

	/**
	 * The LinkedHashMap keeps insertion order, so rows appear in the order of these put calls;
	 * fields that are null or empty are skipped, and dates are formatted as yyyy-MM-dd.
	 */
	private void initFollowUp() throws Exception {
		
		followUp = (FollowUp) getIntent().getSerializableExtra("followUp");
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
		// Presence is tested on the method id, but the shown text is the method name; if that name
		// is empty, showContact drops the row anyway.
		if (followUp.getContactMethod() != null) {
			followUpMap.put(getResources().getString(R.string.followup_contacttype), followUp.getContactMethodName());
		}
		if (!TextUtils.isEmpty(followUp.getContent())) {
			followUpMap.put(getResources().getString(R.string.followup_content), followUp.getContent());
		}
		if (!TextUtils.isEmpty(followUp.getFeedback())) {
			followUpMap.put(getResources().getString(R.string.followup_feedback) , followUp.getFeedback());
		}
		if (followUp.getNextFollowupDate() != null) {
			followUpMap.put(getResources().getString(R.string.followup_nextfollowdate),
					DateUtil.dateToString(followUp.getNextFollowupDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getNextFollowupContent())) {
			followUpMap.put(getResources().getString(R.string.followup_nextfollowcontent), followUp.getNextFollowupContent());
		}
		if (followUp.getCreateDate() != null) {
			followUpMap.put(getResources().getString(R.string.followup_createdate), DateUtil.dateToString(followUp.getCreateDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getCreateUserName())) {
			followUpMap.put(getResources().getString(R.string.followup_createusername) , followUp.getCreateUserName());
		}
		showContact(followUpMap);
	}

	/**
	 * Walks the entries in insertion order and adds a row only for a non-empty value; an empty map
	 * leaves the table with no rows.
	 */
	@SuppressWarnings("rawtypes")
	private void showContact(LinkedHashMap<String, String> contactMap)
			throws Exception {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		Iterator iter = contactMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
					.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	/**
	 * Each call appends two children to the table: a row with a 70dp label column and a value
	 * column sized to the display width, then a divider view.
	 */
	public void addView(String key, String value) throws Exception {
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		TableRow tr = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 13), 0,
				Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		LayoutParams lp1 = new LayoutParams();
		lp1.leftMargin = Utils.dip2px(this, 10);
		// The label column has a fixed width, so longer labels wrap inside 70dp rather than
		// widening the column.
		lp1.width = Utils.dip2px(this, 70);
		lp1.height = LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(lp1);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);

		TextView textView2 = new TextView(this);
		textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		textView2.setPadding(Utils.dip2px(this, 10),
				Utils.dip2px(this, 13), Utils.dip2px(this, 10),
				Utils.dip2px(this, 13));
		// The value column takes 70% of the display width in pixels; for example, a 720-pixel
		// display gives rint(504.0) = 504 pixels.
		textView2.setWidth((int) Math.rint(screenWidth * 0.7));
		textView2.setHeight(LayoutParams.WRAP_CONTENT);
		// Multi-line text lets long content wrap within the fixed column width.
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		// The value is stored as the view's tag, so the click listener reads the company name from
		// the clicked view.
		textView2.setTag(value);
		// The check compares the label text with literal strings, so a link appears only when the
		// label resource resolves to exactly one of these two strings.
		if (key.equals("客户名称") || key.equals("公司全名")) {
			// Underlines the link text; setFlags replaces
			// any other paint flags.
			textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textView2.setTextColor(getResources().getColor(
					R.color.syrenia_blue));
			textView2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the business management screen with the clicked value passed as
					// "compName".
					Intent intent = new Intent(FollowUpShowActivity.this, BusManageActivity.class);
					intent.putExtra("compName", ((String) v.getTag()));
					startActivity(intent);
				}
			});
		}
		tr.addView(textView2);
		// The row is added before its divider, so the table alternates between entry and line.
		showTabLayout.addView(tr);
		//画线
		View v2 = new View(this);
		LayoutParams lp3 = new LayoutParams();
		lp3.width = LayoutParams.FILL_PARENT;
		// The divider height and margins are raw pixels, unlike the paddings above, which go
		// through dip2px.
		lp3.height = 3;
		lp3.leftMargin = 10;
		lp3.rightMargin = 100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v2);
	}

	
}
