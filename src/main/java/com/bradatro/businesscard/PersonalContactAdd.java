/*
 * An activity that adds a personal contact from a form pre-filled with the Customer and Contact
 * taken from the intent. On save it builds a new PersonalContact from the fields. Only the contact
 * name and mobile are required, and the sex comes from the Contact that the radio group updates.
 * The JSON form of that object goes to the remote "psnAddPersonalContact" service. A reply that
 * reports success and includes an id is parsed, stored locally and ends the activity with
 * RESULT_OK; any other reply, or a call failure, shows a failure toast and keeps the form open.
 * The back key asks for confirmation before leaving.
 */
package com.bradatro.businesscard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增个人企业联系人
 */
public class PersonalContactAdd extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, IOaInterface {
    //基本信息
    private EditText editAddress;
    private EditText editBriefName;
    //联系人
    private EditText editContactName;
    private EditText editContactMobile;
    //更多信息
    private EditText editContactEmail;

    private EditText editTel;
    private Button btnSave;
    private RadioGroup radioGroup;
    /**
     * customer only pre-fills the form, while contact both pre-fills it and holds the sex chosen
     * with the radio group.
     */
    private Customer customer;
    private Contact contact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer) getIntent().getSerializableExtra("business_client");
        contact = (Contact) getIntent().getSerializableExtra("business_contact");
        // If either extra is missing, only a toast is shown and no layout or view is set up.
        if (customer != null && contact != null) {
            // The form is part of this layout, so initView finds the fields directly and must run
            // before bindDataToView.
            setContentView(R.layout.activity_personal_contactadd);
            initView();
            bindDataToView();
        } else {
            ToastUtil.showToast(PersonalContactAdd.this, 0, getResources().getString(R.string.toast_hand_fail));
        }
    }

    private void bindDataToView() {
        // The sex is reset to Male before binding and afterwards changes only through
        // onCheckedChanged.
        contact.setSex(SexEnum.Male);
        // TextUtils.isEmpty treats null and "" alike, so such values leave the field untouched.
        if (!(TextUtils.isEmpty(customer.getBriefName())))
            editBriefName.setText(customer.getBriefName());
        if (!(TextUtils.isEmpty(customer.getAddress())))
            editAddress.setText(customer.getAddress());
        if (!(TextUtils.isEmpty(customer.getPhone())))
            editTel.setText(customer.getPhone());
        if (!(TextUtils.isEmpty(contact.getName())))
            editContactName.setText(contact.getName());
        if (!(TextUtils.isEmpty(contact.getMobilePhone())))
            editContactMobile.setText(contact.getMobilePhone());
        if (!(TextUtils.isEmpty(contact.getEmail())))
            editContactEmail.setText(contact.getEmail());
    }

    private void initView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.add_personal_contact));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

        editBriefName = (EditText)findViewById(R.id.activity_businessadd_BriefName);
        editTel = (EditText) findViewById(R.id.activity_businessadd_tel);
        editAddress = (EditText) findViewById(R.id.activity_businessadd_address);
        editContactName = (EditText) findViewById(R.id.activity_businessadd_contactname);
        editContactMobile = (EditText) findViewById(R.id.activity_businessadd_contactmobile);
        editContactEmail = (EditText) findViewById(R.id.activity_businessadd_contactemail);
        radioGroup = (RadioGroup) findViewById(R.id.activity_businessadd__radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        btnSave = (Button) findViewById(R.id.activity_businessadd_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id, which is the same value as checkedId. An unmatched id
        // leaves the sex unchanged.
        int id = radioGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.activity_businessadd_fmale:
                contact.setSex(SexEnum.Female);
                break;
            case R.id.activity_businessadd_male:
                contact.setSex(SexEnum.Male);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_businessadd_save:
                // A new object is built on each click; the customer and contact from the intent
                // are not given the form values.
                PersonalContact personalContact=new PersonalContact();
                String briefName = editBriefName.getText().toString();
                // The brief-name field fills the company, and it, the phone and the address are
                // not checked, so they may be empty.
                personalContact.setCompany(briefName);
                String customerPhone = editTel.getText().toString();
                personalContact.setPhone(customerPhone);
                personalContact.setAddress(editAddress.getText().toString());
                // The creation time is stamped before validation, on every click.
                personalContact.setCreateTime(new Date());
                String contactName = editContactName.getText().toString();
                // Only the name and then the mobile are required; each missing one shows its toast
                // and stops the save.
                if (TextUtils.isEmpty(contactName)) {
                    ToastUtil.showToast(PersonalContactAdd.this, 0, getResources().getString(R.string.toast_contname_isnull));
                    return;
                }
                personalContact.setName(contactName);
                String contactMobile = editContactMobile.getText().toString();
                if (TextUtils.isEmpty(contactMobile)) {
                    ToastUtil.showToast(PersonalContactAdd.this, 0, getResources().getString(R.string.toast_contphone_isnull));
                    return;
                }
                personalContact.setMobile(contactMobile);
                personalContact.setEmail(editContactEmail.getText().toString());
                // Male unless the female radio button was chosen.
                personalContact.setSex(contact.getSex());
                loadPersonalContact(personalContact.getPersonalJsonObjLoad());
                break;
            default:
                break;
        }
    }
    /**
     * 保存联系人
     */
    private void loadPersonalContact(JSONObject parms) {
        ServiceInvokers serviceInvokers=new ServiceInvokers();
        // Passes the service name, the "personal" argument, the contact JSON, a loading message
        // and the two callbacks below.
        serviceInvokers.invoke(PersonalContactAdd.this,"psnAddPersonalContact","personal",parms, getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            // A reply without "success" throws JSONException here, which is only
                            // printed, so no toast appears.
                            boolean success = ret.getBoolean("success");
                            // Both conditions must hold. For example,
                            // {"success":true,"messages":{"id":…}} is saved. With
                            // {"success":false}, the && stops before messages is read, and the
                            // failure toast shows. If success is true but messages is missing,
                            // getJSONObject throws and the exception is only printed.
                            if (success && ret.getJSONObject("messages").has("id")) {
                                JSONObject data = ret.getJSONObject("messages");
                                // The returned messages object is parsed into a PersonalContact
                                // and stored with its save method before the activity finishes.
                                PersonalContact p = JsonAnalysis.getPersonalContactItem(data);
                                p.save(PersonalContactAdd.this);
                                Toast.makeText(PersonalContactAdd.this, getResources().getString(R.string.add_contact_success), Toast.LENGTH_SHORT).show();
                                // Returns RESULT_OK with the starting intent, so the caller can
                                // tell a saved contact from a cancel.
                                PersonalContactAdd.this.setResult(RESULT_OK, PersonalContactAdd.this.getIntent());
                                PersonalContactAdd.this.finish();
                            } else {
                                Toast.makeText(PersonalContactAdd.this, getResources().getString(R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // A failed call only shows a toast, which leaves the form filled so the
                        // user can try again.
                        Toast.makeText(PersonalContactAdd.this, getResources().getString(R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 按物理键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by a confirmation dialog. Other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initDialogView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initDialogView(){
        // A new dialog is created on every back press.
        final CustomDialog dialogView=new CustomDialog(this,R.layout.dialog_view,R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否放弃录入资料?");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the dialog, returns RESULT_CANCELED with the starting intent
                // and finishes the activity.
                if(dialogView!=null&&dialogView.isShowing()){
                    dialogView.dismiss();
                }
                PersonalContactAdd.this.setResult(RESULT_CANCELED, PersonalContactAdd.this.getIntent());
                PersonalContactAdd.this.finish();
            }
        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog and leaves the form as it is.
                if(dialogView!=null&&dialogView.isShowing()){
                    dialogView.dismiss();
                }
            }
        });
    }
}
