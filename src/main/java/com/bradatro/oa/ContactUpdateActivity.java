/*
 * Edits an existing contact through the EditActivity form framework. initialBinding declares which
 * Contact properties appear and what their labels are, and initialEditors fills in the sex
 * drop-down. When the user saves, processSave receives the bound bean and checks name, mobile
 * phone and sex with canLoad. loadClient then sends the contact's JSON, plus its id, to the
 * "crmUpdateContact" service. On success the stored copy is replaced through updateDb and the
 * activity finishes with RESULT_OK; on failure only a toast appears. The contact field links
 * processSave to the asynchronous callbacks.
 */
package com.bradatro.oa;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.DropDownListEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.andriodddit.utils.CustomerSexStatus;
import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUpdateActivity extends EditActivity implements IOaInterface {

	/**
	 * Contact being saved. processSave sets it and the success callback reads it later, so it must
	 * stay assigned until the request completes.
	 */
	private Contact contact;// 注意sex
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Relies on the framework passing a BeanBindObject that wraps a Contact; any other object
	 * makes the cast throw. Returns false on every path, and the outcome is reported through the
	 * service callbacks instead.
	 */
	@Override
	protected boolean processSave(BindObject bo) {
		BeanBindObject beanBindObject = (BeanBindObject) bo;
		contact = (Contact) beanBindObject.getBean();
		Log.d("follows",contact.toString());
		if (canLoad(contact)) {
			loadClient();
		}
		return false;
	}

	protected void loadClient() {
		// The id is added to the payload from getJsonObjLoad so the service knows which record to
		// update. A JSONException from put is only printed, and the request is still sent.
		JSONObject jsonObject = contact.getJsonObjLoad();
		try {
			jsonObject.put("id", contact.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// The call is asynchronous and shows R.string.loading while it runs; one of the two
		// callbacks runs when it completes.
		serviceInvokers.invoke(this, "crmUpdateContact", jsonObject, getResources()
				.getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						// The local database is changed only after the server has accepted the
						// update.
						updateDb(contact);
						Toast.makeText(getApplication(), getResources()
								.getString(R.string.update_contact_success),
								Toast.LENGTH_SHORT).show();
						// Hands the launching intent back with RESULT_OK so the caller knows the
						// contact changed.
						setResult(RESULT_OK,getIntent());
						finish();
					}

				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(ContactUpdateActivity.this, getResources()
								.getString(R.string.update_contact_fial),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Replaces the stored row instead of editing it in place: rows matching the id are deleted,
	 * then save inserts the contact again and its Uri is returned. For example, id 42 gives the
	 * where clause "id=42".
	 */
	public Uri updateDb(Contact c) {
		String where = "id=" + c.getId();
		this.getContentResolver().delete(Contact.CONTENT_URI, where, null);
		Uri uri = c.save(this);
		return uri;
	}

	// 判断不能为空
	private boolean canLoad(Contact cc) {
		// Checks name, then mobile phone, then sex. It stops at the first missing one, shows a
		// toast naming it and returns false. TextUtils.isEmpty treats both null and "" as missing.
		// The method reaches the end and returns true only when all three are present.
		boolean flag = false;
		String name = cc.getName();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return flag;
		}
		String mobilePhone = cc.getMobilePhone();
		if (TextUtils.isEmpty(mobilePhone)) {
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			return flag;
		}
		SexEnum sex = cc.getSex();
		if (sex == null) {
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
			return flag;
		}

		if (flag != true) {
			flag = true;
		}
		return flag;
	}

	@Override
	protected Binding[] initialBinding() {
		// TITLE and FIELD are parallel arrays built from the static XmlUtil.contactMenuList: index
		// i pairs a display title with a field name. Contact.getContactTitle uses them to find
		// each row's label.
		ArrayList<ContactConfigurationMenu>contactMenuList = XmlUtil.contactMenuList;
		String[] TITLE=new String[contactMenuList.size()];
		String[] FIELD=new String[contactMenuList.size()];
		for (int i = 0; i < contactMenuList.size(); i++) {
			TITLE[i]=contactMenuList.get(i).getTitleName();
			FIELD[i]=contactMenuList.get(i).getFieldName();
		}
		// The order of this array sets the order of the form rows. Each Binding gives a Contact
		// property name, its label, an editor prototype and a false flag.
		Binding[] binds = {
				
				new Binding("remark",
						Contact.getContactTitle(TITLE, FIELD, "remark"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("name",
						Contact.getContactTitle(TITLE, FIELD, "name"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("mobilePhone", Contact.getContactTitle(
						TITLE, FIELD,"mobilePhone"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("sex", Contact.getContactTitle(TITLE, FIELD,
						"sex"), DropDownListEditorPrototype.INSTANCE,
						false),
				new Binding("email",
						Contact.getContactTitle(TITLE, FIELD, "email"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("phone",
						Contact.getContactTitle(TITLE, FIELD, "phone"),
						DefaultTextEditorPrototype.INSTANCE, false),

				new Binding("title",
						Contact.getContactTitle(TITLE, FIELD, "title"),
						DefaultTextEditorPrototype.INSTANCE, false),

				};
		return binds;
	}

	@Override
	protected void initialEditors() {
		// The cast depends on the "sex" binding using DropDownListEditorPrototype. Two choices are
		// offered, female then male. setIdName and setDisplayName say which CustomerSexStatus
		// properties hold the stored value and the shown label.
		DropDownList downList = (DropDownList) getEditor("sex");
		List<CustomerSexStatus>customerList=new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male,"男"));
		DefaultListModel	listModel=new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle("请选择性别");
	}

	@Override
	protected void initObjectValue(Object object) {

	}

	@Override
	protected void initView(EditActivity editActivity) {
		// Sets the title bar text and hides the first action button in the activity's own layout.
		View v = editActivity.getLayoutInflater().inflate(
				R.layout.syrenia_button, null);
		v.findViewById(R.id.syrenia_btn_1).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.syrenia_topview_title)).setText("修改联系人");
		((Button) editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);
	}
}
