/*
 * Shows one contact, read from the local Contact provider by the "ContactId" extra, as a table of
 * label/value rows built in code, followed by an edit button. initContact queries the row, turns
 * it into JSON, keeps a Contact model in the contact field and builds an ordered label-to-value
 * map from the XmlUtil contact menu. Only when that map is non-null does it set the layout and
 * fill the table. Rows labelled as customer short name, mobile, phone or email become underlined
 * links that open the customer, a call dialog or an email. The edit button starts
 * ContactUpdateActivity, and a RESULT_OK return reruns initContact to rebuild the screen.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactShowActivity extends BaseActivity implements IOaInterface{
	
	/**
	 * Request code for the edit screen; onActivityResult reloads the contact only for this code.
	 */
	public static final int UPDATE_CONTACT_VIEW=100;
	/**
	 * Model read by the edit button and the customer and phone links; it is saved in and restored
	 * from instance state.
	 */
	private Contact contact;
	
	/**
	 * Filled from the row labelled "姓名" when its value is non-empty.
	 */
	private String mContactName;
	
    private TableLayout showTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// finish does not stop onCreate, so initContact still runs; without the extra the id
			// defaults to 0.
			if (!getIntent().hasExtra("ContactId")) {
					ToastUtil.showToast(this,
						Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			initContact();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initContact() {
		try {
			// Builds the selection from the extra, so ContactId 42 gives "id=42" and a missing
			// extra gives "id=0".
			String selection="id="+getIntent().getLongExtra("ContactId", 0);
			Cursor  cursor =getContentResolver().query(Contact.CONTENT_URI, null, selection, null, null);
			// Any exception from the query or parsing is caught below and printed, leaving the
			// screen without content.
			JSONObject json=Contact.getJsonFromDb(cursor, Contact.JSONaRRaTTRIBUTE);
			contact=JsonAnalysis.GetContactFromJson(json);
			LinkedHashMap<String, String> map = JsonAnalysis.GetContactShowWithTitle(json, XmlUtil.getContactMenu(this));
			// A null map skips setContentView, so the activity stays blank.
			if (map != null) {
				setContentView(R.layout.contact_show_tablayout);
				initTopView();// 加载Top
				showContact(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.contact_detial));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_CONTACT_VIEW:
				// initContact calls setContentView again, so the rebuilt table starts from a
				// freshly inflated layout instead of getting duplicate rows appended.
				initContact();
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle bundle=new Bundle();
		// The contact is stored inside a nested bundle under "contact", and onRestoreInstanceState
		// reads it back the same way.
		bundle.putSerializable("contact",contact);
		outState.putBundle("contact", bundle);
		Log.d("login","onSaveInstanceState"+contact);
	 }
	 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			// Replaces the contact loaded by initContact with the saved copy.
			contact= (Contact) savedInstanceState.getBundle("contact").getSerializable("contact");
			Log.d("login","onRestoreInstanceState"+contact);
		}
	}
	
	private void showContact(LinkedHashMap<String, String> map) {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Entries with empty values get no row; the edit button row is always added last.
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
		addBottonBtnView();
	}
	
	public void addBottonBtnView() {
		TableRow tableRow = new TableRow(this);
		View buttonview = getLayoutInflater().inflate(R.layout.syrenia_button, null);
		Button button_upd = (Button) buttonview.findViewById(R.id.syrenia_btn_2);// 修改
		button_upd.setVisibility(View.VISIBLE);
		button_upd.setText(getResources().getString(R.string.update_contact));
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The button row starts in column 0 and spans 2 columns, covering both the label and value
		// columns.
		layoutParams.column = 0;
		layoutParams.span = 2;
		layoutParams.bottomMargin = Utils.dip2px(this, 3);
		layoutParams.topMargin =Utils.dip2px(this, 2);
		layoutParams.rightMargin = Utils.dip2px(this, 5);
		layoutParams.leftMargin = Utils.dip2px(this, 3);
		buttonview.setLayoutParams(layoutParams);
		tableRow.addView(buttonview);
		showTabLayout.addView(tableRow);
		// 修改
		button_upd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Passes the current contact wrapped in a BeanBindObject under
					// "binding_object_extra".
					BeanBindObject bo=new BeanBindObject(contact);
	                Intent it = new Intent(ContactShowActivity.this, ContactUpdateActivity.class);
	                 it.putExtra("binding_object_extra", bo);
	                 startActivityForResult(it,UPDATE_CONTACT_VIEW);
				} catch (Exception e) {
					  e.printStackTrace();
				}
			
			}
		});
	}
	
	
	public void addView(String key, final String value) {
		// Used to size the value column at 70% of the display width; for a 1080 px wide display
		// that is rint(756.0) = 756 px.
		final int windowsWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		TableRow tableRow = new TableRow(this);
		TextView keyTextView = new TextView(this);
		keyTextView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		keyTextView.setPadding(0, Utils.dip2px(this, 13)
				, 0, Utils.dip2px(this, 13));
		keyTextView.setTextSize(getResources().getInteger(R.integer.edit_text_size));

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.leftMargin =  Utils.dip2px(this, 10);
		// The label column has a fixed width of 70 dp, converted to pixels.
		layoutParams.width = Utils.dip2px(this, 70);
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		keyTextView.setLayoutParams(layoutParams);
		keyTextView.setGravity(Gravity.CENTER_VERTICAL);
		keyTextView.setText(key);
		tableRow.addView(keyTextView);

		TextView valueTextView = new TextView(this);
		valueTextView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		valueTextView.setPadding(Utils.dip2px(this, 10)
				, Utils.dip2px(this, 13)
				, Utils.dip2px(this, 10)
				, Utils.dip2px(this, 13));
		valueTextView.setWidth((int) Math.rint((windowsWidth * 0.7)));
		valueTextView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		valueTextView.setSingleLine(false);
		valueTextView.setGravity(Gravity.CENTER_VERTICAL);
		valueTextView.setText(value);
		valueTextView.setTag(value);
		// Labels are compared with exact Chinese text from the map built in initContact, so a
		// label that differs in the menu gets no special handling.
		if(key.equals("姓名")&&!TextUtils.isEmpty(value)){
			mContactName=value;
		}
		
		if (key.equals("客户简称")) {
			valueTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			valueTextView.setTextSize(17);
			valueTextView.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
			valueTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Opens the customer screen when the contact has a customer id or a
						// non-empty customer name, passing getCustomerId under "CustomerId".
						boolean flag=contact.getCustomerId()!=null||!TextUtils.isEmpty(contact.getCustomerName());
					    if(flag){
					    	Intent intent=new Intent(ContactShowActivity.this,CustomerShowActivity.class);
					    	intent.putExtra("CustomerId",contact.getCustomerId());
					    	startActivity(intent);
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			}
		});
		}
		
		if (key.equals("手机")||key.equals("电话")) {
			valueTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			valueTextView.setTextSize(17);
			valueTextView.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
			valueTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!TextUtils.isEmpty(value)) {
						// The call dialog gets the tapped number and the contact model's name.
						CallPhoneDialog dialogView=new CallPhoneDialog(ContactShowActivity.this,value,contact.getName());
						dialogView.setCanceledOnTouchOutside(true);
						dialogView.showD();
					}
		}
		});
		}
		if (key.equals("邮箱")) {
		
			valueTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			valueTextView.setTextSize(17);
			valueTextView.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
		    // The link is attached only for a non-empty address, and the click checks the value
		    // again before sending.
		    if(!TextUtils.isEmpty(value)){
		    	valueTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(value)) {
							EmailUtil.sendEmail(ContactShowActivity.this, value);
						}
				}
		       });	
		    }
		}
		
		tableRow.addView(valueTextView);
		showTabLayout.addView(tableRow);
		// Each row is followed by a divider 3 px high, with left and right margins of 10 and 100
		// given in raw pixels rather than dp.
		View horizontalLine = new View(this);
		TableRow.LayoutParams layoutParamsx = new TableRow.LayoutParams();
		layoutParamsx.width = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParamsx.height = 3;
		layoutParamsx.leftMargin = 10;
		layoutParamsx.rightMargin = 100;
		horizontalLine.setLayoutParams(layoutParamsx);
		horizontalLine.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(horizontalLine);
	}


}
