/*
 * Edits a personal contact through the EditActivity binding framework and pushes the change to the
 * server. initObjectValue attaches the contact's group memberships from the local store, and
 * initialBinding and initialEditors declare the fields and fill the sex drop-down. processSave
 * validates name, mobile and sex before loadClient sends the update. On a success reply the local
 * row is replaced with the edited bean and the activity finishes with RESULT_OK, which the show
 * screen uses to reload. saveContactGroup posts a member list for a group, and saveLocal then
 * stores one membership row per id.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMebId;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.Binding;
import com.eltetec.widgets.crm.ui.DateEditorPrototype;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.eltetec.widgets.crm.ui.DropDownListEditorPrototype;
import com.eltetec.widgets.crm.ui.EditActivity;
import com.eltetec.widgets.crm.utils.CustomerSexStatus;
import com.eltetec.widgets.crm.widget.DefaultListModel;
import com.eltetec.widgets.crm.widget.DropDownList;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalContactUpdateActivity extends EditActivity {
	private CrmPersonalContact personalContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean processSave(BindObject bo) {
		BeanBindObject beanBindObject = (BeanBindObject) bo;
		personalContact = (CrmPersonalContact) beanBindObject.getBean();
		if (canLoad(personalContact)) {
			loadClient();
		}
		return false;
	}

	/**
	 * 更新联系人
	 */
	protected void loadClient() {
		// Drops the member list attached in initObjectValue, so the bean serialised next and
		// persisted later has no group list.
		personalContact.setContactGroup(null);
		JSONObject jsonObject = PersonalContactService.newInstance(PersonalContactUpdateActivity.this).entity2Json(personalContact);
		try {
			// The id is put in explicitly so the request names the contact. A JSONException here
			// is only printed, and the request still goes out.
			jsonObject.put("id", personalContact.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Invoke invoke = new Invoke(PersonalContactUpdateActivity.this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnUpdatePersonalContact, jsonObject, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				// optBoolean defaults to true, so a reply without a success key counts as success;
				// only an explicit false shows the failure toast.
				if (!ret.optBoolean("success", true)) {
					Toast.makeText(PersonalContactUpdateActivity.this, getResources().getString(R.string.update_contact_fial), Toast.LENGTH_SHORT).show();
					return;
				}
				// The application context keeps the toast visible after finish closes this screen.
				Toast.makeText(PersonalContactUpdateActivity.this.getApplication(), getResources().getString(R.string.update_contact_success), Toast.LENGTH_SHORT).show();
				try {
					// Delete followed by persist replaces the stored row with the edited bean. A
					// PersistException is only logged, and the screen still finishes with
					// RESULT_OK.
					application.getEntityManager().delete(CrmPersonalContact.class, personalContact.getId());
					application.getEntityManager().persist(personalContact);
				} catch (PersistException e) {
					Logger.e(e.getMessage(), e);
				}
				setResult(RESULT_OK);
				finish();

			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(PersonalContactUpdateActivity.this, getResources().getString(R.string.update_contact_fial), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Checks the three starred fields in the order name, mobile, sex. It shows a toast for the
	 * first missing one and returns false; empty strings count as missing.
	 */
	private boolean canLoad(CrmPersonalContact cc) {
		String name = cc.getName();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		String mobilePhone = cc.getMobile();
		if (TextUtils.isEmpty(mobilePhone)) {
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		SexEnum sex = cc.getSex();
		if (sex == null) {
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected Binding[] initialBinding() {

		// Labels marked with * are the fields canLoad requires. The sex binding uses a drop-down
		// editor that initialEditors fills, so its key must stay "sex" to match getEditor.
		final Binding[] BINDING_ARRAY = {
		new Binding("note", "备注", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("name", "姓名*", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("mobile", "手机*", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("sex", "性别*", DropDownListEditorPrototype.INSTANCE, false),
				new Binding("company", "工作单位", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("address", "地址", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("phone", "固话", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("duty", "职务", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("department", "部门", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("email", "邮箱", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("qq", "QQ号", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("birthday", "生日", DateEditorPrototype.INSTANCE, false),
				new Binding("userId", "管信号", DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("favorite", "爱好", DefaultTextEditorPrototype.INSTANCE, false)
		};
		return BINDING_ARRAY;
	}

	@Override
	protected void initialEditors() {
		// The cast relies on the sex binding using DropDownListEditorPrototype.
		DropDownList dropDownList = (DropDownList) getEditor("sex");
		List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
		DefaultListModel listModel = new DefaultListModel(customerList);
		dropDownList.setListModel(listModel);
		// Options are matched by their id property and shown by their name property.
		dropDownList.setIdName("id");
		dropDownList.setDisplayName("name");
		dropDownList.setDialogTitle("请选择性别");
		this.setOptionOpen(false);
	}

	@Override
	protected void initObjectValue(Object object) {
		BeanBindObject beanBindObject = (BeanBindObject) object;
		personalContact = (CrmPersonalContact) beanBindObject.getBean();
		try {
			// Loads every membership row whose CONTACT_ID equals this contact's id and attaches
			// the list to the bean. On a persistence error the group list stays unset.
			List<PersonalContactMembers> membersList = application.getEntityManager().query(PersonalContactMembers.class, QueryWhereUtil.toWhereClause("CONTACT_ID"),new Object[] { personalContact.getId() }, null);
			personalContact.setContactGroup(membersList);
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView(EditActivity editActivity) {
		editActivity.getLayoutInflater().inflate(R.layout.syrenia_button, null);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("修改联系人");
	}

	/**
	 * 保存group信息
	 */
	private void saveContactGroup(List<TypeDialogAdapter.TypeChoice> list, final String groupId) {
		Invoke serviceInvokers = new Invoke(this);
		JSONObject params = new JSONObject();
		final JSONArray jsonArray = new JSONArray();
		try {
			params.put("id", groupId);
			// One array entry per chosen item, in list order; an empty list sends an empty members
			// array.
			for (TypeDialogAdapter.TypeChoice typeChoice : list) {
				jsonArray.put(typeChoice.getId());
			}
			params.put("members", jsonArray);
		} catch (Exception e) {
		}
		serviceInvokers.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContactsToGroup, params, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					// Only an explicit true stores the memberships locally and finishes. False, or
					// a missing key, leaves the screen open with no message.
					if (ret.getBoolean("success")) {
						saveLocal(jsonArray, groupId);
						ToastUtil.showToast(PersonalContactUpdateActivity.this, 1, "操作成功");
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
			}
		});
	}

	private void saveLocal(JSONArray jsonArray, String groupId) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				Long crmId = jsonArray.getLong(i);
				PersonalContactMembers personalContactMembers = new PersonalContactMembers();
				// Each row pairs the group id with one member id. A groupId that is not a number
				// throws NumberFormatException, which the catch prints, and rows persisted in
				// earlier iterations stay stored.
				personalContactMembers.setContactMebId(new PersonalContactMebId(Long.valueOf(groupId), crmId));
				application.getEntityManager().persist(personalContactMembers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
