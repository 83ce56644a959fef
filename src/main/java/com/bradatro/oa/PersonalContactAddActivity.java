/*
 * Form screen for adding a personal contact, built on EditActivity. initialBinding maps each
 * contact field to a title taken from the configured contact menu and an editor type, and
 * initialEditors fills the sex drop-down. On save, processSave takes the bound PersonalContact,
 * checks the required fields and calls loadContact. loadContact posts the contact to the server,
 * stores the returned record locally, and closes the screen with RESULT_OK.
 */
package com.bradatro.oa;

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
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.ContactConfigurationMenu;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人通讯录新增
 * @ClassName:PersonalContactAddActivity.java
 * 
 */
public class PersonalContactAddActivity extends EditActivity implements IOaInterface {

	/**
	 * Replaced first by the bean from the form in processSave, and then by the server's parsed
	 * copy in onSuccess.
	 */
	private PersonalContact personalContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		personalContact = new PersonalContact();
	}

	@Override
	protected boolean processSave(BindObject bo) {
		BeanBindObject beanBindObject = (BeanBindObject) bo;
		// The bound object is expected to be a BeanBindObject wrapping a PersonalContact; any
		// other type throws ClassCastException before the try block.
		personalContact = (PersonalContact) beanBindObject.getBean();
		try {
			if(canLoad(personalContact)){
				loadContact();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whether or not validation passed, and before the asynchronous request has
		// finished, so the result carries no information about the outcome.
		return true;
	}
	
	private boolean canLoad(PersonalContact con){
		// Checks name, then mobile, then sex, and shows only the first failure. Example: if both
		// name and mobile are empty, only the name message appears. Name and mobile count as
		// missing when null or empty; sex counts as missing only when null.
		boolean result = false;
		if(TextUtils.isEmpty(con.getName())){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(con.getMobile())){
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
		}else if(con.getSex() == null){
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

	@Override
	protected Binding[] initialBinding() {
		// Builds two parallel arrays from the configured menu, so that TITLE[i] is the display
		// title for FIELD[i]. getContactTitle can then find a field's title by its field name.
		ArrayList<ContactConfigurationMenu> contactMenuList = XmlUtil.personalContactMenuList;
		String TITLE[] = new String[contactMenuList.size()];
		String FIELD[] = new String[contactMenuList.size()];
		for (int i = 0; i < contactMenuList.size(); i++) {
			TITLE[i] = contactMenuList.get(i).getTitleName();
			FIELD[i] = contactMenuList.get(i).getFieldName();
		}
		// Each binding ties a PersonalContact property name to its title and editor prototype.
		// "sex" uses the drop-down prototype, "birthday" uses the date editor, and all the others
		// use the plain text editor.
		Binding[] binds = new Binding[] {
				/**
				 * 备注
				 */
				new Binding("note",
						PersonalContact.getContactTitle(TITLE, FIELD, "note"),
						DefaultTextEditorPrototype.INSTANCE, false),
				/**
				 * 姓名
				 */
				new Binding("name",
						PersonalContact.getContactTitle(TITLE, FIELD, "name"),
						DefaultTextEditorPrototype.INSTANCE, false),
				/**
				 * 公司
				 */
				new Binding("company",
						PersonalContact.getContactTitle(TITLE, FIELD, "company"),
						DefaultTextEditorPrototype.INSTANCE, false),
				/**
				 * 手机
				 */
				new Binding("mobile",
						PersonalContact.getContactTitle(TITLE, FIELD, "mobile"),
						DefaultTextEditorPrototype.INSTANCE, false),
				/**
				 * 性别
				 */
				new Binding("sex",
						PersonalContact.getContactTitle(TITLE, FIELD, "sex"),
						DropDownListEditorPrototype.INSTANCE, false),
				/**
				 * 电话
				 */
				new Binding("phone",
						PersonalContact.getContactTitle(TITLE, FIELD, "phone"),
						DefaultTextEditorPrototype.INSTANCE, false),
				/**
				 * 职务
				 */
				new Binding("duty",
						PersonalContact.getContactTitle(TITLE, FIELD, "duty"),
						DefaultTextEditorPrototype.INSTANCE, false),
				new Binding("department",PersonalContact.getContactTitle(TITLE, FIELD, "department"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("email", PersonalContact.getContactTitle(TITLE, FIELD, "email"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("qq", PersonalContact.getContactTitle(TITLE, FIELD, "qq"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("address", PersonalContact.getContactTitle(TITLE, FIELD, "address"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("birthday", PersonalContact.getContactTitle(TITLE, FIELD, "birthday"),
						DateEditorPrototype.INSTANCE, true),
				new Binding("userId", PersonalContact.getContactTitle(TITLE, FIELD, "userId"),
						DefaultTextEditorPrototype.INSTANCE, true),
				new Binding("favorite", PersonalContact.getContactTitle(TITLE, FIELD, "favorite"),
						DefaultTextEditorPrototype.INSTANCE, true),
				};
		return binds;
	}

	@Override
	protected void initialEditors() {
		// The cast depends on the "sex" binding using DropDownListEditorPrototype in
		// initialBinding; changing that prototype breaks this line.
		DropDownList downList = (DropDownList) getEditor("sex");
		List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
		// Offers exactly two options, female and male. setIdName and setDisplayName below name the
		// CustomerSexStatus properties used as the stored value and the shown label.
		DefaultListModel listModel = new DefaultListModel(customerList);
		
		// 填入信息
		downList.setListModel(listModel);
		// 数据ID
		downList.setIdName("id");
		// 数据显示文字
		downList.setDisplayName("name");
		// 下拉框标题
		downList.setDialogTitle("请选择性别");
		
	}

	@Override
	protected void initObjectValue(Object object) {

	}

	@Override
	protected void initView(EditActivity editActivity) {
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.add_personal_contact));
	}
	
	private void loadContact() {
		// The request body is built from the contact bound in processSave.
		JSONObject parms = personalContact.getPersonalJsonObjLoad();
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		// Calls the server action "psnAddPersonalContact" in the "personal" module and passes the
		// loading text. The result arrives later through one of the two callbacks.
		serviceInvokers.invoke(this, "psnAddPersonalContact",
				"personal", parms, getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						// ret 为服务端返回的数据
						try {
							// getBoolean and getJSONObject throw JSONException if "success" or
							// "messages" is missing. That exception is caught below and only
							// printed, so no toast is shown in that case.
							boolean success = ret.getBoolean("success");
							// The add counts as done only when success is true and the returned
							// messages object carries an "id". Anything else shows the failure
							// toast.
							if (success && ret.getJSONObject("messages").has("id")) {
								JSONObject data = ret.getJSONObject("messages");
								personalContact = JsonAnalysis.getPersonalContactItem(data);
								// The local copy is built from the server's response rather than
								// from the form, so it includes the server-assigned id.
								personalContact.save(PersonalContactAddActivity.this);
								Toast.makeText(PersonalContactAddActivity.this,
										getResources().getString(R.string.add_contact_success),
										Toast.LENGTH_SHORT).show();
								// RESULT_OK, returned with the original intent, tells the caller a
								// contact was added, just before this screen closes.
								setResult(RESULT_OK, getIntent());
								finish();
							} else {
								Toast.makeText(PersonalContactAddActivity.this,
									getResources().getString(R.string.add_contact_fail),
									Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				// onFailure 执行回调方法
				new FailureCallback() {
					@Override
					public void onFailure(Throwable t) {
						// Shown for transport or invocation failures; the form stays open so the
						// user can retry.
						Toast.makeText(PersonalContactAddActivity.this,
								getResources().getString(R.string.add_contact_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
