/*
 * Shows one CRM contact as a two-column table of label and value rows, and lets the user open the
 * edit screen. onCreate needs a ContactId extra. initContact loads that contact from the entity
 * manager, converts it to JSON and rebuilds the layout; it then fills the table through
 * showContact, which adds a row and a divider for each non-empty field, followed by a button row.
 * Phone, mobile and email values are underlined and open a call dialog or an email. A RESULT_OK
 * from ContactUpdateActivity reloads the contact and redraws the whole table.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltetec.entity.CrmContact;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人详情
 *
 */
public class ContactShowActivity extends BaseActivity {
	
	/**
	 * Looked up again on each initContact, after setContentView replaces the layout.
	 */
	private TableLayout showTabLayout;
	
	/**
	 * Current contact: loaded in initContact, wrapped for the edit button, and saved to and
	 * restored from instance state.
	 */
	private CrmContact contact;
	
	/**
	 * Request code for ContactUpdateActivity, matched in onActivityResult.
	 */
	public static final int UPDATE_CONTACT_VIEW = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			if(!this.getIntent().hasExtra("ContactId")){
				ToastUtil.showToast(this, 0, this.getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			initContact();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initContact(){
		try{
			// A missing extra gives id 0, which is passed to the entity manager unchanged.
			Long contactId = this.getIntent().getLongExtra("ContactId", 0);
			contact = (CrmContact) application.getEntityManager().get(CrmContact.class, contactId);
			JSONObject json = CrmContactService.newInstance(ContactShowActivity.this).entity2Json(contact);
			// setContentView replaces the whole view tree, so a second call from onActivityResult
			// starts from an empty table instead of adding duplicate rows.
			setContentView(R.layout.contact_show_tablayout);
			initTopView(this.getResources().getString(R.string.contact_detial), this.getResources().getString(R.string.updated), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						// Wraps the current contact in BeanBindObject under binding_object_extra
						// and waits for a result under UPDATE_CONTACT_VIEW.
						BeanBindObject bo = new BeanBindObject(contact);
						Intent intent = new Intent(ContactShowActivity.this,ContactUpdateActivity.class);
						intent.putExtra("binding_object_extra", bo);
						startActivityForResult(intent, UPDATE_CONTACT_VIEW);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
			showContact(json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//更新成功
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case UPDATE_CONTACT_VIEW:
					// Reloads from the entity manager instead of reading the returned intent.
					initContact();
					break;
				default:
					break;
			}
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The contact goes into a nested bundle under the key "contact", and
		// onRestoreInstanceState unwraps it from the same key.
		Bundle bd = new Bundle();
		bd.putSerializable("contact", contact);
		outState.putBundle("contact", bd);
		Log.d("login", "onSaveInstanceState"+contact);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the restored object replaces the one initContact loaded;
		// the table is not redrawn from it.
		if(savedInstanceState != null){
			Bundle savedBundle = savedInstanceState.getBundle("contact");
			contact = (CrmContact)savedBundle.getSerializable("contact");
			Log.d("login", "onRestoreInstanceState"+contact);
		}
	}
	
	
	
	private void showContact(JSONObject json){
		bindContactItem(ContactShowActivity.this,json);
		addBottonBtnView();
	}
	
	/**
	 * 往表格中加入联系人的各项具体值
	 * @param activity
	 * @param json
	 */
	public void bindContactItem(Activity activity,JSONObject json){
		
		CrmContactService.newInstance(this);
		// GetContactShowWithTitle is called statically and gives label-to-value pairs; rows appear
		// in that map's iteration order.
		Map<String,String> item=CrmContactService.GetContactShowWithTitle(json);
		if(item!=null){
			Iterator<Map.Entry<String, String>> iter=item.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry=iter.next();
				String key= entry.getKey();
				String value=entry.getValue();
				// Empty or null values are skipped, so fields without data get no row.
				if(!TextUtils.isEmpty(value)){
					addView(activity, key, value);
				}
			}
		}
	}
	
	
	/**
	 * 增加一个值项
	 * @param activity
	 * @param key
	 * @param value
	 */
	public void addView(Activity activity,String key,String value){
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		TableRow tableRow = new TableRow(activity);
		  
		//标题项
		TextView keyTV=new TextView(activity);
		keyTV.setTextColor(Color.parseColor(activity.getResources().getString(R.string.txt_color)));
		keyTV.setPadding(0, Utils.dip2px(activity, 13), 0, Utils.dip2px(activity, 13));
		keyTV.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
		// The label column is fixed at 70 dp wide with a 10 dp left margin, so labels line up from
		// row to row.
		TableRow.LayoutParams keyLayoutParams = new TableRow.LayoutParams();
		keyLayoutParams.leftMargin = Utils.dip2px(activity, 10);
		keyLayoutParams.width =Utils.dip2px(activity, 70);
		keyLayoutParams.height  =  LayoutParams.WRAP_CONTENT;
		keyTV.setLayoutParams(keyLayoutParams);
		keyTV.setGravity(Gravity.CENTER_VERTICAL);
		keyTV.setText(key);
		tableRow.addView(keyTV);
		
		//内容项
		TextView itemET=new TextView(activity);
		itemET.setTextSize(activity.getResources().getInteger(R.integer.edit_text_size));
		itemET.setPadding(Utils.dip2px(activity, 10), Utils.dip2px(activity, 13), Utils.dip2px(activity, 10), Utils.dip2px(activity, 13));
		// The value column is 70 percent of the screen width in pixels, rounded; a 1080 px screen
		// gives 756.
		itemET.setWidth((int) Math.rint(width*0.7));
		itemET.setHeight(LayoutParams.WRAP_CONTENT);
		itemET.setSingleLine(false);
		itemET.setGravity(Gravity.CENTER_VERTICAL);
		itemET.setText(value);
		// The value is also stored as the view's tag.
		itemET.setTag(value);
		
		//添加有拨打电话发送邮件功能
		addValueLink(itemET, key, value);
		
		tableRow.addView(itemET);
		showTabLayout.addView(tableRow);
		
		
		//线
		View line = new View(activity);
		// Each field is followed by a divider 3 px high with 10 px and 100 px side margins, given
		// in raw pixels unlike the dp sizes above.
		TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams();
		mLayoutParams.width = LayoutParams.FILL_PARENT;
		mLayoutParams.height = 3;
		mLayoutParams.leftMargin=10;
		mLayoutParams.rightMargin=100;
		line.setLayoutParams(mLayoutParams);
		line.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(line);
		
	}
	
	
	/**
	 * 邮箱 拨打电话
	 */
	private void addValueLink(TextView txtView,String key, final String value){
		// Only the phone, mobile and email labels become links; a null key or any other label
		// keeps the plain styling from addView.
		if( key != null && ("电话".equals(key) || "手机".equals(key) || "邮箱".equals(key))){
			// Link values are underlined and drawn at size 17 in the blue color, which overrides
			// the size set in addView.
			txtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtView.setTextSize(17);
			txtView.setTextColor(this.getResources().getColor(R.color.syrenia_blue));
			// The phone and mobile labels open CallPhoneDialog with the value and an empty second
			// argument; the email label passes the value to EmailUtil.sendEmail.
			if("电话".equals(key) || "手机".equals(key)){
				txtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CallPhoneDialog dialog = new CallPhoneDialog(ContactShowActivity.this, value,"");
						dialog.showD();
					}
				});
			}else if("邮箱".equals(key)){
				txtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EmailUtil.sendEmail(ContactShowActivity.this, value);
					}
				});
			}
		}
	}
	
	
	
	/**
	 * Appends a row from column 0 spanning both columns that holds the inflated button layout; its
	 * syrenia_btn_2 button gets the update label but is hidden with GONE.
	 */
	public void addBottonBtnView(){
		
		TableRow bottonTableRow = new TableRow(this);
		View btnView = this.getLayoutInflater().inflate(R.layout.syrenia_button,null);
		//修改联系人按钮（隐藏）
		Button addButton = (Button)btnView.findViewById(R.id.syrenia_btn_2);
		addButton.setVisibility(View.GONE);
		addButton.setText(this.getResources().getString(R.string.update_contact));
		
		TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams();
		
		mLayoutParams.width =  LayoutParams.WRAP_CONTENT;
		mLayoutParams.height =  LayoutParams.WRAP_CONTENT;
		mLayoutParams.column =0;
		mLayoutParams.span = 2;
		mLayoutParams.bottomMargin = Utils.dip2px(this, 3);
		mLayoutParams.topMargin = Utils.dip2px(this, 2);
		mLayoutParams.rightMargin = Utils.dip2px(this, 5);
		mLayoutParams.leftMargin = Utils.dip2px(this, 3);
		btnView.setLayoutParams(mLayoutParams);
		
		bottonTableRow.addView(btnView);
		showTabLayout.addView(bottonTableRow);
	}

}
