/*
 * Shows either a company's business-abnormality entries or its change records as rows in one
 * container, chosen by the type extra. The enterprise extra carries the serialized list, and the
 * title extra sets the header, with a default text when absent. Both list kinds are rendered once
 * in onCreate and never updated afterwards.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.publicaccount.AuthenticationTextView;
import com.eltetec.functions.crm.businessmanagement.pojo.Abnormal;
import com.eltetec.functions.crm.businessmanagement.pojo.ChangeRecords;
import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

/**
 * 经营异常 / 变更记录 页面
 */
public class BusinessAbnormalDetailsActivity extends BaseActivity {
	private List<Abnormal> abnormals;
	private List<ChangeRecords> changerecords;
	/**
	 * Defaults to an empty string so the equals checks work without a type extra; any value other
	 * than the two handled ones leaves the container empty.
	 */
	private String type = "";
	private LinearLayout layoutAbnormal;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the enterprise list there is nothing to show, so the screen is closed.
		if (!getIntent().hasExtra("enterprise")) {
			finish();
		}
		setContentView(R.layout.activity_per_comp_details_abnormal);
		if (this.getIntent().hasExtra("title")) {
			initTopView(this.getIntent().getStringExtra("title"));
		}else {
			initTopView("详细信息");
		}
		if (this.getIntent().hasExtra("type")) {
			type = this.getIntent().getStringExtra("type");
		}
		// This one container holds the rows for both list types.
		layoutAbnormal = (LinearLayout) findViewById(R.id.per_comp_content_changerecords);
		if (type.equals("abnormal")) {
			abnormals = (List<Abnormal>) getIntent().getSerializableExtra("enterprise");
			// Each abnormal entry yields up to two rows, one for its in date and reason and one
			// for its out date and reason, each only when that reason text is non-empty.
			for (Abnormal abnormal : abnormals) {
				if (!TextUtils.isEmpty(abnormal.getIn_reason())) {
					layoutAbnormal.addView(new AuthenticationTextView(this, abnormal.getIn_date() + "：", abnormal.getIn_reason()));
				}
				if (!TextUtils.isEmpty(abnormal.getOut_reason())) {
					layoutAbnormal.addView(new AuthenticationTextView(this, abnormal.getOut_date() + "：", abnormal.getOut_reason()));
				}
			}
		} else if (type.equals("changeRecords")) {
			changerecords = (List<ChangeRecords>) getIntent().getSerializableExtra("enterprise");
			// Entries are numbered from 1, so position 0 gives a title of "1. ", the change date,
			// three spaces and the changed item.
			for (int position = 0; position < changerecords.size(); position++) {
				ChangeRecords records = changerecords.get(position);
				// Inflated without a parent and then added to the container; each block holds a
				// before row and an after row.
				View personal = getLayoutInflater().inflate(R.layout.per_comp_item, null);
				TextView tvTitle = (TextView) personal.findViewById(R.id.per_comp_title);
				tvTitle.setText((position + 1) + ". " + records.getChange_date() + "   " + records.getChange_item());
				LinearLayout content_ll = (LinearLayout) personal.findViewById(R.id.per_comp_content_ll);
				content_ll.addView(new AuthenticationTextView(this, "变更前：", records.getBefore_content()));
				content_ll.addView(new AuthenticationTextView(this, "变更后：", records.getAfter_content()));
				layoutAbnormal.addView(personal);
			}
		}
	}
}
