/*
 * Edits an existing CRM contact and saves it to the server. EditActivity builds one editor per
 * binding; on save, the bound contact bean must have a name, a mobile phone and a sex before it is
 * sent to the update-contact command. Only after the server accepts it does the local entity store
 * get the same update, a toast show and the screen close with RESULT_OK. processSave stores the
 * bean in contact, and loadClient and its callback read it later, so processSave must run first.
 */
package com.eltetec.functions.crm.crmcontact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.Binding;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.eltetec.widgets.crm.ui.DropDownListEditorPrototype;
import com.eltetec.widgets.crm.ui.EditActivity;
import com.eltetec.widgets.crm.utils.CustomerSexStatus;
import com.eltetec.widgets.crm.widget.DefaultListModel;
import com.eltetec.widgets.crm.widget.DropDownList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUpdateActivity extends EditActivity {

	/**
	 * Bean taken from the binding at save time; the asynchronous success callback writes this same
	 * object to local storage.
	 */
	private CrmContact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean processSave(BindObject bo) {
		// The cast relies on EditActivity handing over a BeanBindObject that wraps a CrmContact.
		BeanBindObject beanBindObject = (BeanBindObject)bo;
		contact = (CrmContact) beanBindObject.getBean();
		Log.d("follows", contact.toString());
		// Returns false on both paths; the save, the result and closing the screen all happen
		// later in loadClient's callbacks.
		boolean flag = canLoad(contact);
		if(flag){
			loadClient();
		}
		return false;
		
	}
	protected void loadClient(){
		// getJsonObjLoad supplies the request body and the id tells the server which contact to
		// update; a JSONException is only printed, so the request still goes out.
		JSONObject jsonObject = contact.getJsonObjLoad();
		try {
			jsonObject.put("id", contact.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Invoke invoke = new Invoke(ContactUpdateActivity.this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmUpdateContact, jsonObject,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						// The local store is updated only after the server succeeds, so a failed
						// request leaves the local copy untouched.
						try {
							//更新本地
							application.getEntityManager().update(contact);
						} catch (PersistException e) {
							// A local PersistException is only logged; the user still sees the
							// success toast and the screen still closes.
							Logger.e(e.getMessage(), e);
						}
						Toast.makeText(getApplication(), getResources().getString(R.string.update_contact_success), Toast.LENGTH_SHORT).show();
						// Hands back the launching intent unchanged, flagged RESULT_OK, so the
						// caller can tell that the save succeeded.
						setResult(RESULT_OK, getIntent());
						finish();
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// On failure the screen stays open with the edited values, so the user can
						// save again.
						Toast.makeText(ContactUpdateActivity.this, getResources().getString(R.string.update_contact_fial), Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Checks name, then mobile phone, then sex, and stops at the first missing one, so only one
	 * toast shows. For example, an empty name and a null sex toast only about the name and return
	 * false. TextUtils.isEmpty treats null and "" alike.
	 */
	private boolean canLoad(CrmContact cc) {
		boolean flag = false;
		String name = cc.getName();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String mobilePhone = cc.getMobilePhone();
			if (TextUtils.isEmpty(mobilePhone)) {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			} else {
				SexEnum sex = cc.getSex();
				if (sex == null) {
					Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}
	@Override
	protected Binding[] initialBinding() {
		// The "sex" key must match the getEditor lookup in initialEditors, and its
		// DropDownListEditorPrototype is what makes the DropDownList cast there hold.
		Binding[] binds = {
				new Binding("remark", "备注", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("name", "姓名", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("mobilePhone", "手机", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("sex","性别", DropDownListEditorPrototype.INSTANCE,false),
				new Binding("email", "邮箱", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("phone", "电话", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("title", "职务", DefaultTextEditorPrototype.INSTANCE, false),
		};
		return binds;
	}

	@Override
	protected void initialEditors() {
		// Fills the sex drop-down with two CustomerSexStatus items, Female then Male. It points
		// the list at their id and name and sets the title of the selection dialog.
		DropDownList downList = (DropDownList) getEditor("sex");
		List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
		@SuppressWarnings({"unchecked", "rawtypes"})
		DefaultListModel listModel = new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle("请选择性别");
	}

	@Override
	protected void initObjectValue(Object object) {
		
	}

	/**
	 * Retitles the screen and hides the layout's first function button on the activity itself.
	 */
	@Override
	protected void initView(EditActivity editActivity) {
		
		View v = editActivity.getLayoutInflater().inflate(R.layout.syrenia_button, null);
		v.findViewById(R.id.syrenia_btn_1).setVisibility(View.GONE);
		
		//修改标题
		((TextView)findViewById(R.id.syrenia_topview_title)).setText("修改联系人");
		//设置功能按钮
		((Button)editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);

	}

}
