/*
 * Shows one customer's key fields and its contacts as rows built at runtime from content-provider
 * data. Startup runs a single chain: initView loads the layout, initClient reads the customer,
 * initCustomerTabLayout draws its fields, and initContactData loads and draws the contacts. Each
 * step calls the next one, so calling initView rebuilds the whole screen. The broadcast receiver
 * uses this to refresh on three actions. The customer loaded into clientel is later read by the
 * contact query and by the click handlers.
 */
package com.bradatro.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerContactSimpleViewActivity extends BaseActivity implements IOaInterface{
	private OaApplication mApp;
	private TextView titleTextView;
	private TableLayout cuatomerTableLayout;
	private LinearLayout contactTableLayout;
	/**
	 * Set by initClient before any row is built; the contact query and the button and image
	 * handlers all read its id.
	 */
	private Customer clientel;
	private ArrayList<Contact> contactList;
	/**
	 * Each of the three actions triggers the same full rebuild through initView, which replaces
	 * the layout and queries both providers again.
	 */
	private BroadcastReceiver initActivity = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("finishClientShowActivity")){
				//更新联系人
				initView();
			}else if(action.equals("finishCrmContactActivity")){
				initView();
			}else if(action.equals("addContact")){
				initView();
		}
	}};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (OaApplication)getApplication();
		initView();
	}
	
	protected void onResume(){
		super.onResume();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("finishClientShowActivity");
		filter.addAction("finishCrmContactActivity");
		filter.addAction("addContact");
		// The filter lists the same three action strings that onReceive compares against, and the
		// receiver is unregistered in onDestroy.
		registerReceiver(initActivity, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(initActivity);
	}
	
	/**
	 * Queries the Contact provider for rows whose customerId matches the current customer; a
	 * customer id of 42 gives the selection "customerId=42". This depends on clientel being set,
	 * so it runs only at the end of initCustomerTabLayout.
	 */
	private void initContactData() {
		contactList = new ArrayList<Contact>();
		String where =  "customerId"+"="+clientel.getId();
		Cursor cursor = getContentResolver().query(Contact.CONTENT_URI, null, where, null, null);
		while(cursor.moveToNext()){
			Contact cont = new Contact();
			cont.setId(cursor.getLong(cursor.getColumnIndex("id")));
			cont.setName(cursor.getString(cursor.getColumnIndex("name")));
			cont.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			cont.setCustomerId(cursor.getLong(cursor.getColumnIndex("customerId")));
			cont.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobilePhone")));
			contactList.add(cont);
		}
		// The cursor is closed before any views are built; the rows have already been copied into
		// contactList.
		if(cursor != null && !cursor.isClosed()) cursor.close();
		initContactTabLayout();
	}
	
	/**
	 * Entries that are null, have no id or have an empty name get no row. The add-contact footer
	 * is appended after the loop so it stays below every contact.
	 */
	public void initContactTabLayout() {
		for (Contact cItem : contactList) {
			if (cItem == null || cItem.getId() == null
					|| TextUtils.isEmpty(cItem.getName()))
				continue;
			addContactView(cItem.getId(), cItem.getName(), cItem.getMobilePhone());
		}
		addContactBottonView();
	}

	/**
	 * Inflates one contact row and appends it to contactTableLayout. The label is the name, plus
	 * the phone in brackets when there is one: "Ann" with phone "123" gives "Ann(123)". Without a
	 * phone the text is not underlined and tapping it does nothing.
	 */
	public void addContactView(final Long contactId,final String contactName, final String contactPhone) {
		getLayoutInflater();
		View view = LayoutInflater.from(this).inflate(R.layout.customer_contact_simlecontactitem, null);
		final TextView valueTextView = (TextView)view.findViewById(R.id.customer_contact_simplecontactitem_value);
		ImageView imageView = (ImageView)view.findViewById(R.id.customer_contact_simplecontactitem_img);
		StringBuffer valueBuffer = new StringBuffer();
		valueBuffer.append(contactName);
		if(!TextUtils.isEmpty(contactPhone)){
			valueBuffer.append("(").append(contactPhone).append(")"); 
		}
		valueTextView.setText(valueBuffer.toString());
		if(!TextUtils.isEmpty(contactPhone)){
			valueTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		
		valueTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(contactPhone)) {
					final CallPhoneDialog callPhoneDialog = new CallPhoneDialog(CustomerContactSimpleViewActivity.this,contactPhone, contactName);
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			}});
		
		// Opens the contact detail screen with a two-element "contact" array of contact id and
		// customer id, as strings. If the customer id is null, tapping does nothing.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerContactSimpleViewActivity.this,ContactShowActivity.class);
				Bundle b = new Bundle();
				if(clientel.getId() != null){
					b.putStringArray("contact", new String[]{String.valueOf(contactId),String.valueOf(clientel.getId())});
					intent.putExtras(b);
					startActivity(intent);
				}
			}});
		contactTableLayout.addView(view);
	}
	
	/**
	 * Looks up the customer by the "client_intent_id" extra, passing the id as a bound selection
	 * argument. The cursor is converted to JSON, and that JSON both fills clientel and feeds the
	 * field rows.
	 */
	private void initClient(){
		String id = getIntent().getStringExtra("client_intent_id");
		String where = "id = ?";
		Cursor c = this.getContentResolver().query(Customer.CONTENT_URI, null, where, new String[]{String.valueOf(id)}, null);
		JSONObject jsonObject =Customer.getJsonFromDb(c, Customer.JSONaRRaTTRIBUTE);
		clientel=JsonAnalysis.GetClientFromJson(this, jsonObject,false);
		titleTextView.setText(clientel.getBriefName());
		initCustomerTabLayout(jsonObject);
	}
	
	/**
	 * Field and title names are added together and skipped together when either is empty, so the
	 * two lists stay index-aligned for getCustomerTitle. The LinkedHashMap keeps rows in the fixed
	 * order: brief name, phone, email, website, main business. If two fields produce the same
	 * label, the later value replaces the earlier one but keeps the first position.
	 */
	private void initCustomerTabLayout(JSONObject jsonObject) {
		ArrayList<String> fieldNameList = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		for(CustomerConfigurationMenuShow cItem:XmlUtil.customerMenuShowList){
			if(cItem==null || TextUtils.isEmpty(cItem.getFieldName()) || TextUtils.isEmpty(cItem.getTitleName()))continue;
			fieldNameList.add(cItem.getFieldName());
			titleNameList.add(cItem.getTitleName());
		}
		LinkedHashMap<String,String > customerMap = new LinkedHashMap<String,String>();
			try {
		       if(jsonObject.has("briefName")){
		    	   customerMap.put(JsonAnalysis.getCustomerTitle(fieldNameList,titleNameList,"briefName"), jsonObject.getString("briefName"));
		       }
		       if(jsonObject.has("phone")){
		    	   customerMap.put(JsonAnalysis.getCustomerTitle(fieldNameList,titleNameList,"phone"), jsonObject.getString("phone"));
		       }
		       if(jsonObject.has("email")){
		    	   customerMap.put(JsonAnalysis.getCustomerTitle(fieldNameList,titleNameList,"email"), jsonObject.getString("email"));
			   }
		       if(jsonObject.has("website")){
		    	   customerMap.put(JsonAnalysis.getCustomerTitle(fieldNameList,titleNameList,"website"), jsonObject.getString("website"));
			   }
		       if(jsonObject.has("mainBusiness")){
		    	   customerMap.put(JsonAnalysis.getCustomerTitle(fieldNameList,titleNameList,"mainBusiness"), jsonObject.getString("mainBusiness"));
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		Iterator<Map.Entry<String,String>> it = customerMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String,String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// A field with an empty label or empty value gets no row.
			if(TextUtils.isEmpty(key)||TextUtils.isEmpty(value))continue;
			addCutomerView(key,value);
		}
		// The footer goes after the field rows. Contacts are loaded only now, because the contact
		// query needs clientel from initClient.
		addCustomerBottonView();
		initContactData();
	 
	}
	
	/**
	 * setContentView discards every view built earlier, so a rebuild from the receiver starts from
	 * an empty layout instead of adding duplicate rows.
	 */
	private void initView() {
		setContentView(R.layout.activity_customercontactcimpleciewactivity);
		titleTextView = (TextView)findViewById(R.id.customer_contact_simpleview_title);
		cuatomerTableLayout = (TableLayout)findViewById(R.id.customer_contact_simpleview_customertablayout);
		contactTableLayout = (LinearLayout)findViewById(R.id.customer_contact_simpleview_contacttablayout);
		initClient();
	}
	
	/**
	 * Builds one table row: a label 28% of the screen wide, a 2px vertical divider, and a
	 * multi-line value 66% wide. On a 720px screen that is rint(201.6)=202 and rint(475.2)=475.
	 * The configured menu list is then scanned to find which field this label belongs to.
	 */
	public void addCutomerView(final String key,final String value) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		TableRow tr = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setPadding(5, 10, 0, 10);
		textView.setWidth((int) Math.rint(screenWidth * 0.28));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);
		View v1 = new View(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.width = 2;
		lp.height = TableRow.LayoutParams.FILL_PARENT;
		v1.setLayoutParams(lp);
		v1.setBackgroundResource(R.drawable.v_line);
		tr.addView(v1);

		final TextView textView2 = new TextView(this);
		textView2.setPadding(5, 10, 0, 10);
		textView2.setWidth((int) Math.rint(screenWidth * 0.66));
		textView2.setHeight(LayoutParams.WRAP_CONTENT);
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		tr.addView(textView2);
		for (final CustomerConfigurationMenuShow cItem : XmlUtil.customerMenuShowList) {
			// A row is matched by comparing its label with the configured title, not the field
			// name. If the phone field's title is "Tel", only the row labelled "Tel" becomes
			// callable.
			if (cItem.getFieldName().equals("phone")) {
				if (key.equals(cItem.getTitleName())) {
					// The phone value is underlined even when empty; the dialog is skipped only at
					// click time if there is no number.
					textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					
					textView2.setBackgroundResource(R.drawable.callphone);
					
					textView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(value)) {
								final CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
										CustomerContactSimpleViewActivity.this,
										value, clientel
												.getBriefName());
								callPhoneDialog
										.setCanceledOnTouchOutside(true);
								callPhoneDialog.showD();
							}
						}
					});
				}
			} else if (cItem.getFieldName().equals("website")) {
				if (key.equals(cItem.getTitleName())) {
					// Website rows are decorated and made clickable only when the value is
					// non-empty.
					if (!TextUtils.isEmpty(value)) {
						textView2.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG);
						
						textView2.setBackgroundResource(R.drawable.callphone);

						textView2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OpenUrlUtil or = new OpenUrlUtil(
										CustomerContactSimpleViewActivity.this,
										value);
								or.open();
							}
						});
					}
				}
			} else if (cItem.getFieldName().equals("email")) {
				if (key.equals(cItem.getTitleName())) {
					// Email rows are always underlined, but the send-mail listener is attached
					// only for a non-empty address.
					textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					textView2.setBackgroundResource(R.drawable.callphone);
					if (!TextUtils.isEmpty(value)) {
						textView2
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!TextUtils.isEmpty(value)) {
											EmailUtil.sendEmail(
													CustomerContactSimpleViewActivity.this,
													value);
										}
									}
								});
					}
				}
			}
		}
		// Each field row is followed by a 3px separator, inset 10px on the left and 100px on the
		// right.
		cuatomerTableLayout.addView(tr);
		View v2 = new View(this);
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width = TableRow.LayoutParams.FILL_PARENT;
		lp3.height = 3;
		lp3.leftMargin = 10;
		lp3.rightMargin = 100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		cuatomerTableLayout.addView(v2);

	}
	
	/**
	 * Appends a 2dp line, then a row holding the shared bottom layout spanning three columns with
	 * 3dp margins. Its button opens ContactAddActivity with the customer id as a string and a
	 * binding wrapper around a new, empty Contact.
	 */
	public void addContactBottonView() {
		View view = new View(this);
		TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
		lp2.height =  Utils.dip2px(this,2.0f);
		view.setLayoutParams(lp2);
		view.setBackgroundResource(R.drawable.nr_line);
		contactTableLayout.addView(view);
		TableRow row = new TableRow(this);
		View bottomView = getLayoutInflater().inflate(R.layout.clientshow_botview,null);
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width  = TableRow.LayoutParams.FILL_PARENT;
		lp3.height   = TableRow.LayoutParams.WRAP_CONTENT;
		lp3.column = 0;
		lp3.span   = 3;
		lp3.bottomMargin= Utils.dip2px(this, 3.0f);
		lp3.topMargin = Utils.dip2px(this, 3.0f);
		bottomView.setLayoutParams(lp3);
		row.addView(bottomView);
		Button loadMoreCustomerData = (Button)bottomView.findViewById(R.id.button2update);
		loadMoreCustomerData.setText("添加联系人");
		loadMoreCustomerData.setVisibility(Button.VISIBLE);
		contactTableLayout.addView(row);
		loadMoreCustomerData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerContactSimpleViewActivity.this,ContactAddActivity.class);
				intent.putExtra("contact", String.valueOf(clientel.getId()));
				BeanBindObject bo = new BeanBindObject(new Contact());
				intent.putExtra("binding_object_extra", bo);
				startActivity(intent);
				
			}});
	}
	
	/**
	 * Same construction as the contact footer, but sized to its content. The button reopens the
	 * customer in CustomerShowActivity using the same "client_intent_id" extra that initClient
	 * reads.
	 */
	public void addCustomerBottonView(){
		View view = new View(this);
		TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
		lp2.height =  Utils.dip2px(this,2.0f);
		view.setLayoutParams(lp2);
		view.setBackgroundResource(R.drawable.nr_line);
		cuatomerTableLayout.addView(view);
		TableRow row = new TableRow(this);
		View bottomView = getLayoutInflater().inflate(R.layout.clientshow_botview,null);
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width  = TableRow.LayoutParams.WRAP_CONTENT;
		lp3.height   = TableRow.LayoutParams.WRAP_CONTENT;
		lp3.column = 0;
		lp3.span   = 3;
		lp3.bottomMargin= Utils.dip2px(this, 3.0f);
		lp3.topMargin = Utils.dip2px(this, 3.0f);
		bottomView.setLayoutParams(lp3);
		row.addView(bottomView);
		Button loadMoreCustomerData = (Button)bottomView.findViewById(R.id.button2update);
		loadMoreCustomerData.setText("查看详细信息");
		loadMoreCustomerData.setVisibility(Button.VISIBLE);
		cuatomerTableLayout.addView(row);
		loadMoreCustomerData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerContactSimpleViewActivity.this,CustomerShowActivity.class);
				intent.putExtra("client_intent_id", String.valueOf(clientel.getId()));
				startActivity(intent);
			}});
	}

}
