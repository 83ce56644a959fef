/*
 * Shows one contact as a table of label/value rows with a follow-up button. onCreate needs four
 * string extras, contact id, customer id, contact name and customer name; the first empty one
 * shows a toast, and then no content view is set at all. Otherwise the contact row is read by id,
 * mapped through the configured contact menu into an ordered title-to-value map, and showContact
 * sets the layout and adds a row per non-empty value. Rows labelled as phone, mobile or email
 * become clickable. The button forwards the four extras to FollowAddActivity.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查看联系信息
 */
public class CustomerShowContactActivity extends BaseActivity{
	/**
	 * Set once showContact runs; addView and addBottonBtnView both depend on it.
	 */
	private TableLayout showTabLayout;
	private String contactId;
	private String customerId;
	private String contactName;
	private String customer_Name;
	/**
	 * Taken from the displayed contact-name row and used as the caller name in the phone dialog,
	 * separate from the contactName extra.
	 */
	private String mContactName;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication application = (OaApplication) getApplication();
		contactId = getIntent().getStringExtra("contact_id");
		// The checks are nested, so only the first empty extra is reported and the activity stays
		// open without a layout.
		if (TextUtils.isEmpty(contactId)) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();	
		} else {
			customerId = getIntent().getStringExtra("customer_id");
			if (TextUtils.isEmpty(customerId)) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();	
			} else {
				contactName = getIntent().getStringExtra("contact_name");
				if (TextUtils.isEmpty(contactName)) {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();	
				} else {
					customer_Name = getIntent().getStringExtra("customer_name");
					if (TextUtils.isEmpty(customer_Name)) {
						Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();	
					} else {

						String where = "id=?";
						// The id is bound as a selection argument rather than concatenated.
						Cursor c = getContentResolver().query(Contact.CONTENT_URI, null, where, new String[] { contactId }, null);
						JSONObject jsonObject = Contact.getJsonFromDb(c, Contact.JSONaRRaTTRIBUTE);

						ArrayList<ContactConfigurationMenu> contactMenuList = XmlUtil
								.getContactMenu(getApplicationContext());

						LinkedHashMap<String, String> ContactMap = JsonAnalysis
								.GetContactShowWithTitle(jsonObject, contactMenuList);

						// A null map leaves the screen without a content view.
						if (ContactMap != null) {
							showContact(ContactMap);
						}
					}
				}
			}
		}
	}
	private void showContact(LinkedHashMap<String, String> contactMap) {

		setContentView(R.layout.contact_show_tablayout);
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);

		for (Map.Entry<String, String> entry : contactMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Only empty values are filtered here; keys are passed through as given.
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
		addBottonBtnView();
	}

	/**
	 * Splits "key|value" at the first pipe, so "a|b|c" yields key "a" and value "b|c"; input
	 * without a pipe, or with nothing after it, adds no row.
	 */
	public void initAttribute(String attri) {
		//分离
		if (!TextUtils.isEmpty(attri) && attri.indexOf("|") >= 0) {
			String key = attri.substring(0, attri.indexOf("|"));
			String value = attri.substring(attri.indexOf("|") + 1, attri.length());
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
	}

	public void addBottonBtnView() {

		//添加分割线
		View view = new View(this);
		// A 2dp divider drawn just above the button row.
		TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
		lp2.height = Utils.dip2px(this, 2);
		view.setLayoutParams(lp2);
		view.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(view);

		TableRow row = new TableRow(this);
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.button);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.column = 0;
		// Column 0 spanning three columns: label, vertical divider and value.
		lp.span = 3;
		lp.bottomMargin = Utils.dip2px(this, 3);
		lp.topMargin = Utils.dip2px(this, 3);
		button.setLayoutParams(lp);

		button.setText("跟进");
		row.addView(button);
		showTabLayout.addView(row);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerShowContactActivity.this, FollowAddActivity.class);
				Bundle b = new Bundle();
				// Two parallel arrays where index 0 is the contact and index 1 the customer, under
				// "contact" and "contactName".
				String[] arrayId = {contactId, customerId};
				b.putStringArray("contact", arrayId); 
				String[] arrayName = {contactName, customer_Name};
				b.putStringArray("contactName", arrayName); 
				intent.putExtras(b);
				startActivity(intent);
			}

		});
	}

	// 添加内容
	public void addView(final String key, final String value) {
		// 完全填充TableLayout
		// tablelayout总宽度
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		this.getWindowManager().getDefaultDisplay().getHeight();
		TableRow tr = new TableRow(this);
		// 给TableRow的内容添加一个TextView
		TextView textView = new TextView(this);
		textView.setPadding(5, 10, 0, 8);
		// Label takes 27% and value 70% of the screen width; at 720 px that is 194 px and 504 px,
		// leaving room for the 2 px divider.
		textView.setWidth((int) Math.rint(screenWidth * 0.27));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);
		//查看内容的分割线
		View v1 = new View(this);
		// Vertical divider 2 px wide, stretched to the row height.
		LayoutParams lp = new LayoutParams();
		lp.width = 2;
		lp.height = LayoutParams.FILL_PARENT;
		v1.setLayoutParams(lp);
		v1.setBackgroundResource(R.drawable.v_line);
		tr.addView(v1);
		// 给TableRow的内容添加一个TextView(显示对应的内容)
		TextView textView2 = new TextView(this);
		textView2.setPadding(5, 10, 0, 8);
		textView2.setWidth((int) Math.rint(screenWidth * 0.7));
		textView2.setHeight(LayoutParams.WRAP_CONTENT);
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		textView2.setTag(value);
		// The dialog reads this field at click time, so it is filled even when the name row comes
		// after the phone row.
		if (key.equals("联系人姓名") && !TextUtils.isEmpty(value)) {
			mContactName = value;
		}
		// Matched against the literal label text, so renamed labels in the menu config lose the
		// click action.
		if (key.equals("手机") || key.equals("电话")) {
			textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textView2.setBackgroundResource(R.drawable.callphone);
			textView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(value)) {
						CallPhoneDialog callPhoneDialog = new CallPhoneDialog(CustomerShowContactActivity.this, value, mContactName);
						callPhoneDialog.setCanceledOnTouchOutside(true);
						callPhoneDialog.showD();
					}
				}
			});
		}
		if (key.equals("邮箱")) {
			textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Styled whether or not a value exists; the click handler is added only for a
			// non-empty address.
			textView2.setBackgroundResource(R.drawable.callphone);
			if (!TextUtils.isEmpty(value)) {
				textView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(value)) {
							EmailUtil.sendEmail(CustomerShowContactActivity.this, value);						
						}
					}
				});
			}
		}

		tr.addView(textView2);
		// 把TableRow添加至TableLayout
		showTabLayout.addView(tr);
		// Row separator: 3 px high with 10 px left and 100 px right margins, raw pixels.
		View v2 = new View(this);
		LayoutParams lp3 = new LayoutParams();
		lp3.width = LayoutParams.FILL_PARENT;
		lp3.height = 3;
		lp3.leftMargin = 10;
		lp3.rightMargin = 100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v2);

	}
}
