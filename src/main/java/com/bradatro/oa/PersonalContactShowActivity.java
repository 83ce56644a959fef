/*
 * Shows one personal contact's details, read from the local content provider using the id in the
 * "PersonalContactId" extra. initContact queries the row, turns it into a PersonalContact and a
 * title-to-value map, then sets the layout and the top bar. showContact adds one table row per
 * non-empty value plus a divider, and then the update button. Phone and landline values open a
 * call dialog, and email values start an email. The update button opens
 * PersonalContactUpdateActivity for a result; on RESULT_OK, initContact runs again and rebuilds
 * the screen.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.PersonalContact;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalContactShowActivity extends BaseActivity implements IOaInterface{
	
	/**
	 * 详情页面中显示的table
	 */
	private TableLayout showTabLayout;
	
	/**
	 * 更新页面请求码
	 */
	public static final int UPDATE_CONTACT_VIEW = 100;
	
	 
	/**编辑对象个人通讯录对象**/
	private PersonalContact personalContact;
	
	
	
	
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try{
			// Without the id extra the screen shows a failure toast and is finished.
			if(!getIntent().hasExtra("PersonalContactId")){
				ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			initContact();
			     
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	
	
	private void initContact() {
		try{
			// Selects the row whose "id" column equals the extra. If the extra is missing,
			// getLongExtra falls back to 0.
			Cursor c=getContentResolver().query(PersonalContact.CONTENT_URI,null, 
					CursorUtil.getWhere("id", String.valueOf(getIntent().getLongExtra("PersonalContactId", 0))), null, null);
			
			JSONObject jsonObject = PersonalContact.getJsonFromDb(c, PersonalContact.PROJECTION);
			personalContact = JsonAnalysis.getPersonalContactItem(jsonObject);
			// The map's keys are display titles from the configured contact menu and its values
			// are the field values. A null map leaves the screen without a layout.
			LinkedHashMap<String, String> ContactMap = JsonAnalysis.getPersonalContactShowWithTitle(jsonObject, XmlUtil.getPersonalContactMenu(this));
			if(ContactMap!=null){
				//显示布局
				this.setContentView(R.layout.contact_show_tablayout);
				//设置顶部
				initTopView();
				showContact(ContactMap);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void initTopView() {
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.contact_detial));
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the update screen triggers a reload; a cancelled edit keeps the
		// current display.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case UPDATE_CONTACT_VIEW:
				initContact();
			default:
				break;
			}
		}
	}
	

	/**
	 * 显示数据，动态更改布局
	 * @param ContactMap
	 */
	private void showContact(LinkedHashMap<String, String> ContactMap) {
		// Looked up again on each call because each reload's setContentView creates a new table.
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		// The map is a LinkedHashMap, so rows appear in the order the map was filled.
		Iterator<Map.Entry<String, String>> it = ContactMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry =it.next();
			String key=entry.getKey();
			String value=entry.getValue();
			// Fields with null or empty values get no row at all.
			if(!TextUtils.isEmpty(value)){
				addView(key, value);
			}
		}
		// Added after all field rows, so the update button is always the last row.
		addBottonBtnView();
	}

	/**
	 * 动态增加每一项的View
	 * @param key 字段
	 * @param value 字段值
	 */
	public void addView(String key ,String value) { 
		// Used below to size the value column. Example: on a 1080-pixel-wide screen the value text
		// is 1080 × 0.7 = 756 pixels wide, with Math.rint rounding to the nearest whole pixel.
		int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		final TableRow tr = new TableRow(this); 
		TextView textView = new TextView(this); 
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0,Utils.dip2px(this, 13),0,Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size)); 
		TableRow.LayoutParams lp1=new TableRow.LayoutParams(); 
		lp1.leftMargin=Utils.dip2px(this, 10);
		// The label column is a fixed 70dp wide, converted to pixels for this screen's density.
		lp1.width=Utils.dip2px(this,70);
		lp1.height=TableRow.LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(lp1); 
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView); 
		//2
		TextView textView2 = new TextView(this); 
		textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size)); 
		textView2.setPadding(Utils.dip2px(this, 10),Utils.dip2px(this, 13),Utils.dip2px(this, 10),Utils.dip2px(this, 13));
		textView2.setWidth((int) Math.rint (screenWidth * 0.7)); 
		textView2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);  
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(value);
		textView2.setTag(value);
		// Matching is done on the display title, so these links depend on the menu configuration
		// using exactly these title texts. A tap opens a call dialog with the number and the
		// contact's name.
		if(key.equals("手机")||key.equals("固话")){
			textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textView2.setTextSize(17);
			textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
			textView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(value)){
						CallPhoneDialog callPhoneDialog=new CallPhoneDialog(PersonalContactShowActivity.this, value, personalContact.getName());
						callPhoneDialog.setCanceledOnTouchOutside(true);
						callPhoneDialog.showD();
					}
				}
			});
		}
		
		// An email value is underlined and, when tapped, starts sending an email to that address
		// through EmailUtil.
		if(key.equals("邮箱")){
			textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textView2.setTextSize(17);
			textView2.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
			if(!TextUtils.isEmpty(value)){
				textView2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(value)){
							EmailUtil.sendEmail(PersonalContactShowActivity.this,value);
						}
					}
				});
			}
			
		}
		
		tr.addView(textView2);
		
		// Each field gets its own TableRow, followed by a separate divider view added straight to
		// the table.
		showTabLayout.addView(tr);
		
		//线
		View v = new View(this);
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width = TableRow.LayoutParams.MATCH_PARENT;
		// The divider sizes and margins are raw pixel values, unlike the dp-converted sizes used
		// above.
		lp3.height = 3;
		lp3.leftMargin=10;
		lp3.rightMargin=100;
		v.setLayoutParams(lp3);
		v.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v);
	}
	
	
	public void addBottonBtnView(){
		//底下按钮
		TableRow row = new TableRow(this);
		View bottomView = getLayoutInflater().inflate(R.layout.syrenia_button, null);
		Button buttonUpd =(Button)bottomView.findViewById(R.id.syrenia_btn_2);
		buttonUpd.setVisibility(View.VISIBLE);
		buttonUpd.setText(getResources().getString(R.string.update_contact));
		TableRow.LayoutParams lp =new TableRow.LayoutParams();
		lp.width =TableRow.LayoutParams.WRAP_CONTENT;
		lp.height=TableRow.LayoutParams.WRAP_CONTENT;
		// Starting at column 0 and spanning 2 lets the button row stretch across both the label
		// and the value columns.
		lp.column=0;
		lp.span=2;
		lp.bottomMargin=Utils.dip2px(this, 3);
		lp.topMargin=Utils.dip2px(this, 2);
		lp.rightMargin=Utils.dip2px(this, 5);
		lp.leftMargin=Utils.dip2px(this, 3);
		bottomView.setLayoutParams(lp);
		row.addView(bottomView);
		showTabLayout.addView(row);
		buttonUpd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Passes the currently loaded contact to the update screen under
					// "binding_object_extra". The result comes back through onActivityResult with
					// UPDATE_CONTACT_VIEW.
					BeanBindObject bo=new BeanBindObject(personalContact);
					Intent it =new Intent(PersonalContactShowActivity.this, PersonalContactUpdateActivity.class);
					it.putExtra("binding_object_extra",bo);
					startActivityForResult(it, UPDATE_CONTACT_VIEW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
