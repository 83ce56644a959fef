/*
 * Form for adding a contact, built on EditActivity's property bindings. initialBinding maps seven
 * Contact properties to editors, with labels from XmlUtil.contactMenuList, and initialEditors
 * fills the sex dropdown. processSave takes the bound Contact, checks its required fields with
 * canLoad, then takes one of two paths. When launched with the customer-binding extras, it embeds
 * the contact in the passed customer's JSON and calls Customer.loadCustomer. Otherwise loadContact
 * posts it to the "crmAddContact" service and, on success, saves the returned copy locally and
 * finishes with RESULT_OK.
 */
package com.bradatro.oa;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.bradatro.oa.provider.Customer;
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
 * 联系人
 */
public class ContactAddActivity extends EditActivity implements IOaInterface {
	/**
	 * Replaced in processSave by the form's bound bean, then again in loadContact by the copy
	 * parsed from the server reply.
	 */
	private Contact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contact= new Contact();
		
	}
	
	/**
	 * Returns true only when both extras are present and "customer_bind_contact" holds exactly the
	 * string "customer_bind_contact".
	 */
	public  boolean customerBindContact() {
		
		if(!getIntent().hasExtra("customer_bind_contact")||
				!getIntent().hasExtra("customer")||	
				!getIntent().getStringExtra("customer_bind_contact").equals("customer_bind_contact"))
						return false;
		
		return true;
		
	}
	
	/**
	 * Returns true in every case; failed validation and request errors are reported only through
	 * toasts.
	 */
	@Override
	protected boolean processSave(BindObject bo) {
		
		BeanBindObject beanBindObject = (BeanBindObject) bo;

		contact = (Contact) beanBindObject.getBean();
		
		try {
			
			if (canLoad(contact)) {
				
				  if(customerBindContact()){
					Customer customer = (Customer) getIntent().getSerializableExtra("customer");
					
					// In binding mode the contact goes into the customer's JSON under "contact",
					// so a single Customer.loadCustomer call submits both.
					JSONObject jsonObject = customer.getJsonFromClass(ContactAddActivity.this);
					
					jsonObject.put("contact", contact.getJsonObjLoad());
					
					Customer.loadCustomer(ContactAddActivity.this, jsonObject);
				}else{
					
					loadContact();
				}
					
			}

		}catch (Exception e) {
				
				e.printStackTrace();
		}
		
		return true;
		
	}
	
	/**
	 * Fields are checked in order (name, mobile phone, sex); the first failure shows its toast and
	 * stops the save.
	 */
	private boolean canLoad(Contact con) {
		if (TextUtils.isEmpty(con.getName())) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(con.getMobilePhone())) {
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
			return false;

		}
		if (con.getSex() == null) {
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected Binding[] initialBinding() {
		
		ArrayList<ContactConfigurationMenu> contactMenuList = XmlUtil.contactMenuList;
		
		// The title and field arrays are filled from the same index, so position i in each refers
		// to one menu entry.
		String[] TITLE = new String[contactMenuList.size()];
		String[] FIELD = new String[contactMenuList.size()];

		for (int i = 0; i < contactMenuList.size(); i++) {
			TITLE[i] = contactMenuList.get(i).getTitleName();
			FIELD[i] = contactMenuList.get(i).getFieldName();
		}
		
        // Each label comes from Contact.getContactTitle, given the parallel arrays and the
        // property name; "sex" is the only binding that uses a dropdown editor.
        Binding[] binds = new Binding[] {
			new Binding("remark", Contact.getContactTitle(TITLE,FIELD,"remark"),
					DefaultTextEditorPrototype.INSTANCE, false),
			new Binding("name", Contact.getContactTitle(TITLE,FIELD,"name"),
					DefaultTextEditorPrototype.INSTANCE, false),
			new Binding("mobilePhone", Contact.getContactTitle(TITLE,FIELD,"mobilePhone"),
					DefaultTextEditorPrototype.INSTANCE, false),
			new Binding("sex", Contact.getContactTitle(TITLE,FIELD,"sex"),
					DropDownListEditorPrototype.INSTANCE, false),

			new Binding("email", Contact.getContactTitle(TITLE,FIELD,"email"),
					DefaultTextEditorPrototype.INSTANCE, false),
			new Binding("phone", Contact.getContactTitle(TITLE,FIELD,"phone"),
					DefaultTextEditorPrototype.INSTANCE, false),
			new Binding("title", Contact.getContactTitle(TITLE,FIELD,"title"),
					DefaultTextEditorPrototype.INSTANCE, false),

		};
        return binds;
	}

	@Override
	protected void initialEditors() {
		
		// The editor bound to "sex" is cast to DropDownList, which matches its
		// DropDownListEditorPrototype binding.
		DropDownList downList = (DropDownList) this.getEditor("sex");
		List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
		customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
		customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
		// The options are listed female first, then male, and each pairs a SexEnum value with its
		// display text.
		DefaultListModel listModel = new DefaultListModel(customerList);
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
		
		TextView purTitle = (TextView) findViewById(R.id.syrenia_topview_title);
		purTitle.setText(getResources().getString(R.string.add_contact));
		

		// In binding mode the OK button is relabelled as "create customer"; the secondary button
		// is hidden on both paths.
		if (customerBindContact()){
			
			((TextView) editActivity.findViewById(R.id.syrenia_topview_btnOk))
					.setText(getResources().getString(R.string.create_customer));
			((Button)editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);
			
		} else {
			((Button)editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);
		}
		
		
	}

	private void loadContact() {

		// The customer id is captured before the request because the contact is replaced by the
		// server's parsed copy, and the id is put back on that copy.
		final Long customerId = contact.getCustomerId();

		JSONObject parms = contact.getJsonObjLoad();

		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "crmAddContact", parms,
				getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {

							boolean sucess = ret.getBoolean("success");

							// Success needs both the success flag and an "id" in the messages
							// object; anything else shows the failure toast and keeps the form
							// open.
							if (sucess && ret.getJSONObject("messages").has("id")) {
								
								JSONObject data = (JSONObject) ret.getJSONObject("messages");
								
								contact = JsonAnalysis.getContactItem(data);
								
								if (customerId != null) {
									contact.setCustomerId(customerId);
									
								}

								// The returned contact is stored locally before the activity
								// returns RESULT_OK with its launching intent.
								contact.save(ContactAddActivity.this);

								Toast.makeText(
										ContactAddActivity.this,
										ContactAddActivity.this.getResources().getString(R.string.add_contact_success),
										Toast.LENGTH_SHORT).show();
								ContactAddActivity.this.setResult(RESULT_OK,getIntent());
								ContactAddActivity.this.finish();
							} else {
								Toast.makeText(
										ContactAddActivity.this,
										ContactAddActivity.this.getResources().getString(
												R.string.add_contact_fail),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new FailureCallback() {

					// On a request failure only a toast is shown, so the user can edit and save
					// again.
					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(
								ContactAddActivity.this,
								ContactAddActivity.this.getResources().getString(
										R.string.add_contact_fail),
								Toast.LENGTH_SHORT).show();

					}
				});
	}

}
