/*
 * Shows one contact as a label and value table, using the Contact that SubordinateShowActivity
 * passes under CONTACT_INTENT_ID together with a customer name extra. onCreate maps the contact's
 * JSON to titled rows using the contact menu from XmlUtil, then initViewShowContact wires the top
 * bar and calls addView once for each non-empty value. Phone and email rows open a call dialog or
 * a mail helper when tapped.
 */
package com.bradatro.oa.subordactivity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubordinateShowContact extends BaseActivity {

	private Contact contact;
	private TextView titleName;
	private String mCustomerName;
	private String mContactName;
	private String[] mData;
	private TableLayout showTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication app = (OaApplication) getApplication();
		// The extra must be present, since the contact's JSON is read right after setContentView;
		// if it is missing, contact is null and getJsonObjLoad throws.
		contact = (Contact) this.getIntent().getSerializableExtra(
				SubordinateShowActivity.CONTACT_INTENT_ID);
		mCustomerName = this.getIntent().getStringExtra("customerNamer");
		// 获取contact页面kv属性
		setContentView(R.layout.contact_show_tablayout);
		JSONObject jsonObj = contact.getJsonObjLoad();
		ArrayList<ContactConfigurationMenu> list = XmlUtil
				.getContactMenu(getApplicationContext());
		LinkedHashMap<String, String> map = JsonAnalysis
				.GetContactShowWithTitle(jsonObj, list);
		// When the map is null the screen keeps only its layout: no rows are added, and the back
		// image gets no listener, because that wiring happens inside initViewShowContact.
		if (map != null) {
			initViewShowContact(map);
		}

	}

	private void initViewShowContact(LinkedHashMap<String, String> map) {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName = (TextView) findViewById(R.id.syrenia_topview_title);
		TextView btnok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		// The top bar's confirm button is hidden, since this screen only displays data.
		btnok.setVisibility(View.GONE);
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Rows are skipped only for empty values; the key is passed on unchecked.
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			addView(key, value);
		}
	}

	public void addView(final String key, final String value) {
		// Same row layout as the customer screen: a 25% label cell, a 2-pixel line and a 70% value
		// cell, then a fixed 800 by 3 px divider added to the table after the row.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		TableRow tr = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setPadding(3, 20, 0, 20);
		tv1.setWidth((int) Math.rint(width * 0.25));
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		tv1.setText(key);
		tr.addView(tv1);
		// 垂直线
		View v1 = new View(this);
		TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
		lp1.width = 2;
		lp1.height = LayoutParams.FILL_PARENT;
		v1.setLayoutParams(lp1);
		v1.setBackgroundResource(R.drawable.v_line);
		tr.addView(v1);

		TextView tv2 = new TextView(this);
		tv2.setPadding(10, 10, 2, 10);
		tv2.setWidth((int) Math.rint(width * 0.7));
		tv2.setHeight(LayoutParams.WRAP_CONTENT);
		tv2.setSingleLine(false);
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		tv2.setText(value);
		// Recorded for the call dialog, which reads mContactName when tapped, so a name row placed
		// below the phone rows still labels the call.
		if (key.equals("联系人姓名") && (!TextUtils.isEmpty(value))) {

			mContactName = value;
		}
		/**
		 * 联系人的电话下面带下划线
		 */
		if (key.equals("手机") || key.equals("电话")) {

			tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv2.setBackgroundResource(R.drawable.callphone);

			tv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(value)) {
						CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
								SubordinateShowContact.this, value,mContactName);
						callPhoneDialog.setCanceledOnTouchOutside(true);
						callPhoneDialog.showD();
					}
				}
			});
		}

		// 邮箱：点击发送邮件
		if (key.equals("邮箱")) {
			tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv2.setBackgroundResource(R.drawable.callphone);

			// The email row is underlined regardless of its value, but only a non-empty address
			// gets a tap handler that passes it to EmailUtil.
			if (!TextUtils.isEmpty(value)) {
				tv2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(value)) {
							EmailUtil.sendEmail(
									SubordinateShowContact.this,value);
							
						}
					}
				});
			}
		}

		tr.addView(tv2);
		showTabLayout.addView(tr);

		View v2 = new View(this);
		TableRow.LayoutParams lp2 = new TableRow.LayoutParams();
		lp2.width = 800;
		lp2.height = 3;
		lp2.leftMargin = 10;
		lp2.rightMargin = 100;
		v2.setLayoutParams(lp2);
		v2.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v2);
	}

}
