/*
 * Shows one follow-up record, passed in the launching Intent under the "followUp" extra, as a
 * read-only two-column table under a top bar with a back button and no confirm button. onCreate
 * sets the layout before initFollowUp and initTopView because both look up views by id in it.
 * initFollowUp turns the record into an ordered label-to-text map. showContact walks that map and
 * calls addView once for each non-empty value, so each field becomes a row followed by a divider,
 * in the order the map was filled.
 */
package com.bradatro.oa;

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
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.ToastUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FollowUpShowActivity extends BaseActivity {
	/**
	 * The record read from the Intent extra; it is assigned and read only inside initFollowUp.
	 */
	private FollowUp followUp;
	/**
	 * Table that addView appends rows and dividers to; showContact must assign it before the first
	 * addView call.
	 */
	private TableLayout showTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from the extra, the layout or the view setup is only printed, so a failure
		// leaves the screen partly built instead of crashing the app.
		try {
			// A missing extra shows a failure toast and requests finish().
			if (!getIntent().hasExtra("followUp")) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			setContentView(R.layout.contact_show_tablayout);
			initFollowUp();
			initTopView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the shared top bar: the back image closes the screen, the title shows the follow-up
	 * detail string and the OK button is hidden.
	 */
	private void initTopView() throws Exception {
		ImageView syrenia_topview_backimg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		syrenia_topview_backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView syrenia_topview_title = (TextView) findViewById(R.id.syrenia_topview_title);
		syrenia_topview_title.setText(getResources().getString(R.string.follow_detial));

		TextView syrenia_topview_btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		syrenia_topview_btnOk.setVisibility(View.GONE);
	}

	private void initFollowUp() throws Exception {
		followUp = (FollowUp) getIntent().getSerializableExtra("followUp");
		// LinkedHashMap keeps insertion order, so the order of the put calls below is the order on
		// screen. Keys are localized labels; if two resources resolve to the same text, the later
		// put replaces the value but keeps the first position.
		LinkedHashMap<String, String> followUpMap = new LinkedHashMap<String, String>();

		// Date fields are checked for null and formatted with the pattern yyyy-MM-dd; text fields
		// are added only when not empty.
		if (followUp.getContactDate() != null) {
			followUpMap.put(getResources().getString(R.string.follow_time), DateUtil.dateToString(followUp.getContactDate(), "yyyy-MM-dd"));
		}
		if (!TextUtils.isEmpty(followUp.getContactName())) {
			followUpMap.put(getResources().getString(R.string.followup_contactname), followUp.getContactName());
		}

		if (!TextUtils.isEmpty(followUp.getCustomerName())) {
			followUpMap.put(getResources().getString(R.string.followup_customer), followUp.getCustomerName());
		}

		// The null check is on the method value, but the text shown is getContactMethodName(),
		// which may still be empty; showContact drops such an entry.
		if (followUp.getContactMethod() != null) {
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
		showContact(followUpMap);
	}

	/**
	 * Iterates entries in insertion order and checks each value again, so an empty value that got
	 * past initFollowUp, such as a blank contact method name, adds no row.
	 */
	private void showContact(LinkedHashMap<String, String> contactMap) throws Exception {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		Iterator<Map.Entry<String, String>> it = contactMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	/**
	 * Appends one row made of a 70dp label column with a 10dp left margin and a value column sized
	 * to 70% of the screen width, then adds a divider View directly to the table after that row.
	 */
	public void addView(String key, String value) throws Exception {
		// The display width is in pixels, so on a screen 1080px wide the value column gets
		// Math.rint(1080 * 0.7) = 756px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		TableRow tableRow = new TableRow(this);
		TextView textViewKey = new TextView(this);
		// The color comes from a string resource parsed by Color.parseColor, so it must hold a
		// form such as #RRGGBB; otherwise the exception passes up through showContact and
		// initFollowUp to the catch in onCreate.
		textViewKey.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textViewKey.setPadding(0, Utils.dip2px(this, 13f), 0, Utils.dip2px(this, 13f));
		textViewKey.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.leftMargin = Utils.dip2px(this, 10f);
		layoutParams.width = Utils.dip2px(this, 70f);
		layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
		textViewKey.setLayoutParams(layoutParams);
		textViewKey.setGravity(Gravity.CENTER_VERTICAL);
		textViewKey.setText(key);
		tableRow.addView(textViewKey);

		TextView tv_text = new TextView(this);
		tv_text.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		tv_text.setPadding(Utils.dip2px(this, 10f), Utils.dip2px(this, 13f), Utils.dip2px(this, 10f), Utils.dip2px(this, 13f));
		tv_text.setWidth((int) Math.rint(screenWidth * 0.7));
		tv_text.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
		// Multi-line, so long content or feedback wraps inside the fixed width.
		tv_text.setSingleLine(false);
		tv_text.setGravity(Gravity.CENTER_VERTICAL);
		tv_text.setText(value);
		tv_text.setTag(value);
		tableRow.addView(tv_text);
		showTabLayout.addView(tableRow);

		View line = new View(this);
		@SuppressWarnings("deprecation")
		TableRow.LayoutParams layou_line = new TableRow.LayoutParams();
		layou_line.width = TableRow.LayoutParams.FILL_PARENT;
		// The divider sizes are raw pixels, not dp: 3px high, with a 10px left margin and a 100px
		// right margin, unlike the dp-converted sizes above.
		layou_line.height = 3;
		layou_line.leftMargin = 10;
		layou_line.rightMargin = 100;
		line.setLayoutParams(layou_line);
		line.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(line);
	}
}
