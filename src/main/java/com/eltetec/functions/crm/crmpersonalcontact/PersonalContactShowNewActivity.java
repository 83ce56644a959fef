/*
 * Shows one locally stored personal contact as a two-column table and lets the user edit or delete
 * it. initContact loads the contact from the local entity manager by the id extra, turns it into
 * JSON and asks PersonalContactService for an ordered label-to-value map. showContact renders that
 * map row by row and ends the table with a delete button. The top-bar action opens
 * PersonalContactUpdateActivity with the bean wrapped for binding, and a RESULT_OK on return
 * rebuilds the whole screen. Deletion asks for confirmation and calls the server; only a success
 * reply removes the local row and finishes with RESULT_OK.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalContactShowNewActivity extends BaseActivity {

	private TableLayout showTabLayout;
	/**
	 * Set by initContact; the edit and delete handlers read it later, so they depend on that load
	 * having run.
	 */
	private CrmPersonalContact personalContact;		//联系人实体

	/**
	 * Request code for the edit screen (0x64 = 100); onActivityResult matches it to trigger a
	 * reload.
	 */
	public static final int UPDATE_CONTACT_VIEW = 0x64;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			if (!getIntent().hasExtra("PersonalContactId")) {
				ToastUtil.showToast(PersonalContactShowNewActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			initContact();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initContact() {
		try {
			PersonalContactService service = PersonalContactService.newInstance(this);
			// A missing extra reads as id 0 through getLongExtra's default.
			personalContact = (CrmPersonalContact) application.getEntityManager().get(CrmPersonalContact.class, getIntent().getLongExtra("PersonalContactId", 0));
			JSONObject jsonObject = service.entity2Json(personalContact);
			LinkedHashMap<String, String> ContactMap = service.getPersonalContactShowWithTitle(jsonObject);
			// When the service returns null, setContentView is never called and the activity shows
			// no layout.
			if (ContactMap != null) {
				// Setting the layout here, not in onCreate, gives each reload a fresh, empty
				// table, so rows from an earlier load are not kept.
				setContentView(R.layout.contact_show_tablayout);
				initTopView();
				showContact(ContactMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() {
		initTopView(getResources().getString(R.string.contact_detial), getResources().getString(R.string.updated), new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Wraps the contact as it is at click time, so after a reload the freshly
					// loaded entity is the one that gets edited.
					BeanBindObject bo = new BeanBindObject(personalContact);
					Intent it = new Intent(PersonalContactShowNewActivity.this, PersonalContactUpdateActivity.class);
					it.putExtra("binding_object_extra", bo);
					startActivityForResult(it, UPDATE_CONTACT_VIEW);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the screen as it is. Only RESULT_OK for the edit request reloads
		// the contact from the local store, which the edit screen has just rewritten.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_CONTACT_VIEW:		 //更新联系人页面
				initContact();
				break;
			default:
				break;
			}
		}
	}

	private void showContact(LinkedHashMap<String, String> contactMap) {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		// LinkedHashMap keeps the service's insertion order, so rows appear in that order.
		Iterator<Map.Entry<String, String>> it = contactMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Entries with null or empty values get no row, so blank fields are hidden. The delete
			// button is still appended after the loop.
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
		 addBottonBtnView();
	}

	public void addView(String key, String value) {		
		
		// Display width in pixels, used to size the value column.
		int Width=getWindowManager().getDefaultDisplay().getWidth();
		TableRow tr = new TableRow(this);
		TextView textView = new TextView(this);
		textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 13), 0, Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		
		LayoutParams keyParams = new TableRow.LayoutParams();
		keyParams.leftMargin=Utils.dip2px(this, 10);
		keyParams.width=Utils.dip2px(this, 70);
		keyParams.height=LayoutParams.WRAP_CONTENT;
		
		textView.setLayoutParams(keyParams);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(key);
		tr.addView(textView);

		final TextView valueView = new TextView(this);
		valueView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		valueView.setPadding(Utils.dip2px(this, 10), Utils.dip2px(this, 13), Utils.dip2px(this, 10), Utils.dip2px(this, 13));
		// The value column takes 70% of the screen width, rounded to the nearest pixel: on a 1080
		// px display, rint(756.0) gives 756 px.
		valueView.setWidth((int) Math.rint(Width*0.7));//计算输入框的宽度
		valueView.setHeight(LayoutParams.WRAP_CONTENT);
		valueView.setSingleLine(false);
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		valueView.setText(value);
		// The tag carries the raw value for the company-name click handler, which reads it back
		// from the clicked view.
		valueView.setTag(value);
		tr.addView(valueView);
		addValueLink(valueView,key,value);
		showTabLayout.addView(tr);
		
		// A 3 px separator line follows every row and is added directly to the table.
		View v = new View(this);
		LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.width =LayoutParams.FILL_PARENT;
		layoutParams.height = 3;
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 100;
		v.setLayoutParams(layoutParams);
		v.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v);
	}

	private void addValueLink(TextView view,String key,final String value) {		
		
		// Only the landline, mobile, email, customer-name and company-full-name labels become
		// underlined, recoloured links. The label must match exactly; every other field stays
		// plain text.
		if (key != null
				&& ("固话".equals(key) || "手机".equals(key)
						||"邮箱".equals(key)	|| key.equals("客户名称")|| key.equals("公司全名"))) {
			view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			view.setTextSize(17);
			view.setTextColor(Color.parseColor(getResources().getString(R.string.syrenia_static_color_normal)));
			
			if ("固话".equals(key) || "手机".equals(key)) {
				view.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Opens a dial dialog for the number captured from this row.
						new CallPhoneDialog(PersonalContactShowNewActivity.this, value, "").showD();	
					}
				});	
			}else if("邮箱".equals(key)){
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EmailUtil.sendEmail(PersonalContactShowNewActivity.this, value);
					}
				});
			}else if(key.equals("客户名称")||key.equals("公司全名")){
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent=new Intent(PersonalContactShowNewActivity.this,BusManageActivity.class);
						// Passes the displayed name as compName, read back from the tag set in
						// addView.
						intent.putExtra("compName",(String)view.getTag());
						startActivity(intent);
					}
				});
			}
		}
	}

	/*
	 * 添加按钮行布局
	 */
	public void addBottonBtnView() {
		TableRow tr = new TableRow(this);
		getLayoutInflater().inflate(R.layout.syrenia_button, null);
		
		Button buttonUpd = new Button(PersonalContactShowNewActivity.this);
		buttonUpd.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		buttonUpd.setGravity(Gravity.RIGHT);
		buttonUpd.setTextColor(getResources().getColor(R.color.dialog_bt));
		buttonUpd.setTextSize(16);
		buttonUpd.setBackgroundResource(R.drawable.geb_click_view);
		buttonUpd.setText(getResources().getString(R.string.remove_personal_contact));

		android.widget.TableRow.LayoutParams lp = new android.widget.TableRow.LayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.column = 0;
		// Starting at column 0 and spanning two columns lets the button stretch under both the
		// label and value columns.
		lp.span = 2;

		lp.bottomMargin = Utils.dip2px(PersonalContactShowNewActivity.this, 3);
		lp.topMargin = Utils.dip2px(PersonalContactShowNewActivity.this, 5);
		lp.rightMargin = Utils.dip2px(PersonalContactShowNewActivity.this, 2);
		lp.leftMargin = Utils.dip2px(PersonalContactShowNewActivity.this, 3);

		buttonUpd.setLayoutParams(lp);

		tr.addView(buttonUpd);
		
		showTabLayout.addView(tr);

		buttonUpd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeContactDialog();
			}
		});
	}

	/**
	 * 删除联系人提示框
	 */
	private void removeContactDialog() {
		
		final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view,R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否删除联系人信息?");
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// removeContact only starts the request, so the dialog closes at once and the
				// reply arrives later through the callbacks.
				removeContact();
				
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
	}

	private void removeContact() {
		try {
			JSONObject jsonObject = new JSONObject();
			// The request body holds only the contact's id.
			jsonObject.put("id", personalContact.getId());
			Invoke invoke = new Invoke(this);
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnDeletePersonalContact, jsonObject, new SuccessCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject ret) {
					try {
						// getBoolean throws when success is absent or not a boolean. The catch
						// below only logs that case, so no toast appears.
						boolean success = ret.getBoolean("success");
						if (success) {
							Toast.makeText(PersonalContactShowNewActivity.this, getResources().getString(R.string.remove_personal_contact_success), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK, getIntent());
							// The local row is removed only after the server confirms, so a
							// refused or failed call leaves the local copy in place.
							application.getEntityManager().delete(CrmPersonalContact.class, personalContact.getId());
							setResult(RESULT_OK, getIntent());
							// Finishing hands RESULT_OK and the incoming intent back to whatever
							// opened this screen.
							finish();
						} else {
							Toast.makeText(PersonalContactShowNewActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Logger.e(e.getMessage(), e);
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
					// Transport failures show the same generic failure toast as a refused delete.
					Toast.makeText(PersonalContactShowNewActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
