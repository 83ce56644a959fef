/*
 * Edits an existing personal contact through the EditActivity form framework. initialBinding
 * builds the form fields with captions taken from the configured contact menu, and initialEditors
 * fills the sex drop-down. On save, processSave takes the bound PersonalContact and checks it with
 * canLoad. If the check passes, loadClient sends the contact's JSON, with its id, to the
 * "psnUpdatePersonalContact" service. On success, updateDb replaces the local row, then the
 * activity finishes with RESULT_OK. On failure, only a toast is shown and the form stays open.
 */
package com.bradatro.oa;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DateEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.DropDownListEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.andriodddit.utils.CustomerSexStatus;
import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人联系人修改界面
 * */
public class PersonalContactUpdateActivity extends EditActivity implements IOaInterface{
	/**
	 * Contact from the last processSave call; loadClient and its success callback read it, so it
	 * must be set before loadClient runs.
	 */
	private PersonalContact personalContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView(EditActivity view) {
		//	加载保存、取消按钮
				view.getLayoutInflater().inflate(R.layout.syrenia_button, null);
				((TextView) findViewById(R.id.syrenia_topview_title)).setText(
						"修改联系人");
	}
	
	@Override
	protected boolean processSave(BindObject bo) {
		// The bind object is cast to BeanBindObject, so the form must be bound to a
		// PersonalContact bean. The method returns false whether or not validation passes; any
		// saving happens later, in loadClient's asynchronous callbacks.
		BeanBindObject beanBindObject = (BeanBindObject) bo;
		personalContact = (PersonalContact) beanBindObject.getBean();
		if (canLoad(personalContact))
			loadClient();
		return false;
	}
	
	/**
	 * Builds the request from the contact's own JSON plus its id, then calls the service with a
	 * loading message. On success it rewrites the local row, shows a toast, sets RESULT_OK and
	 * finishes. On failure it shows a toast only, so the user can retry.
	 */
	protected void loadClient() {

		//执行修改个人联系人
		JSONObject jsonObject = personalContact.getPersonalJsonObjLoad();
		try {
			// If the id cannot be put, the stack trace is printed and the request is still sent
			// without it.
			jsonObject.put("id", personalContact.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "psnUpdatePersonalContact",
				"personal", jsonObject, getResources().getString(
						R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						// The local database is updated only after the server confirms, so a
						// failed request leaves the stored copy unchanged.
						updateDb(personalContact);
						Toast.makeText(getApplication(), getResources().getString(R.string.update_contact_success),
								Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, getIntent());
						finish();
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(PersonalContactUpdateActivity.this,
								getResources()
										.getString(R.string.update_contact_fial), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Deletes every local row whose id matches, then saves the contact, so the saved copy takes
	 * the place of the old one. Returns the Uri from save.
	 */
	public Uri updateDb(PersonalContact c) {

		getContentResolver().delete(PersonalContact.CONTENT_URI,
				CursorUtil.getWhere("id", String.valueOf(c.getId())), null);

		Uri uri = c.save(this);
		return uri;
	}
	
	private boolean canLoad(PersonalContact cc) {
    	// Checks name, then mobile, then sex, and toasts only the first missing one. For example,
    	// a contact with an empty name and an empty mobile gets only the name message. The method
    	// returns true only when all three are present.
    	boolean canLoad = false;
		String name = cc.getName();
		if (TextUtils.isEmpty(name))
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		else {
			String mobilePhone = cc.getMobile();
			if (TextUtils.isEmpty(mobilePhone))
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			else {
				SexEnum sex = cc.getSex();
				if (sex == null)
					Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
				else {
					canLoad = true;
				}
			}
		}
		return canLoad;
	}

	@Override
	protected void initObjectValue(Object bo) {
	}
	@Override
	protected Binding[] initialBinding() {
		ArrayList<ContactConfigurationMenu> ccm = XmlUtil.personalContactMenuList;
		// TITLE and FIELD are parallel arrays: index j of each comes from the same menu entry, and
		// getContactTitle looks up a caption by field name across them.
		String TITLE[]=new String[ccm.size()];
		String FIELD[]=new String[ccm.size()];
		for(int j=0;j<ccm.size();j++){
			TITLE[j]=ccm.get(j).getTitleName();
			FIELD[j]=ccm.get(j).getFieldName();
		}
		// Fourteen bindings in display order. The seven fields from "department" on pass true as
		// the last argument, and the first seven pass false.
		Binding[] binds = new Binding[] {
				new Binding("note", PersonalContact.getContactTitle(TITLE,FIELD,"note"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("name", PersonalContact.getContactTitle(TITLE,FIELD,"name"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("company", PersonalContact.getContactTitle(TITLE,FIELD,"company"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("mobile", PersonalContact.getContactTitle(TITLE,FIELD,"mobile"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("sex", PersonalContact.getContactTitle(TITLE,FIELD,"sex"),
						DropDownListEditorPrototype.INSTANCE, false),
				new Binding("phone", PersonalContact.getContactTitle(TITLE,FIELD,"phone"),
						DefaultTextEditorPrototype.INSTANCE, false),
				
				new Binding("duty", PersonalContact.getContactTitle(TITLE,FIELD,"duty"),
						DefaultTextEditorPrototype.INSTANCE, false),
				
				new Binding("department", PersonalContact.getContactTitle(TITLE,FIELD,"department"),
						DefaultTextEditorPrototype.INSTANCE, true),
				
				new Binding("email", PersonalContact.getContactTitle(TITLE,FIELD,"email"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("qq", PersonalContact.getContactTitle(TITLE,FIELD,"qq"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("address", PersonalContact.getContactTitle(TITLE,FIELD,"address"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("birthday", PersonalContact.getContactTitle(TITLE,FIELD,"birthday"),
						DateEditorPrototype.INSTANCE, true),
				new Binding("userId", PersonalContact.getContactTitle(TITLE,FIELD,"userId"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("favorite", PersonalContact.getContactTitle(TITLE,FIELD,"favorite"),
						DefaultTextEditorPrototype.INSTANCE, true),
						
		};
		return binds;
	}
	
	@Override
	protected void initialEditors() {
		// 设置性别下拉框选项
		DropDownList sex = (DropDownList) this.getEditor("sex");
		List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
		DefaultListModel listModel = new DefaultListModel(customerList);
		sex.setListModel(listModel);
		sex.setIdName("id");
		sex.setDisplayName("name");
		sex.setDialogTitle("请选择性别");

	}
}
