/*
 * Activity that turns a customer and a contact, both taken from the launching intent, into a new
 * personal contact on the server. onCreate needs both extras, then initView wires the fields and
 * bindDataToView fills them in. The gender radio group writes into the passed contact, and onClick
 * reads it back from there. onClick checks the name and mobile, builds a CrmPersonalContact,
 * converts it to JSON and hands it to loadPersonalContact. On a successful reply,
 * loadPersonalContact stores the returned entity locally and finishes with RESULT_OK. Back is
 * intercepted to ask for confirmation, and confirming finishes with RESULT_CANCELED.
 */
package com.eltetec.utils.namecardrec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.Date;

import org.json.JSONObject;

public class PersonalContactAdd extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Taken from the business_contact extra. Besides giving initial values, it holds the chosen
     * gender until save.
     */
    private CrmContact contact;    
    /**
     * Taken from the business_client extra and only read, to fill in the company fields.
     */
    private CrmCustomer customer;
    private EditText editBriefName;// 公司简称
    private EditText editTel;// 公司电话
    private EditText editAddress;// 地址

    private EditText editContactName;// 联系人
    private EditText editContactMobile;// 联系人手机
    private EditText editContactEmail;// 联系人邮箱
    private RadioGroup radioGroup;// 性别
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (CrmCustomer) getIntent().getSerializableExtra("business_client");
        contact = (CrmContact) getIntent().getSerializableExtra("business_contact");
        // bindDataToView and the radio listener both use customer and contact, so both extras are
        // needed. If either is missing, a toast is shown and the method returns before any layout
        // is set, so initView never runs.
        if (customer == null || contact == null) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                    getResources().getString(R.string.toast_hand_fail));
            return;
        }
        // The layout must be set before initView, whose findViewById calls depend on it.
        setContentView(R.layout.activity_personal_contactadd);
        initView();
        bindDataToView();
    }

    private void bindDataToView() {
        // Gender starts as Male whatever the passed contact held, so a save with no radio change
        // sends Male.
        contact.setSex(SexEnum.Male);
        // Each field is filled only when its source value is non-empty, so null or empty values
        // leave the field as the layout defines it.
        if (!TextUtils.isEmpty(customer.getBriefName())) {
            editBriefName.setText(customer.getBriefName());
        }
        if (!TextUtils.isEmpty(customer.getAddress())) {
            editAddress.setText(customer.getAddress());
        }
        if (!TextUtils.isEmpty(customer.getPhone())) {
            editTel.setText(customer.getPhone());
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            editContactName.setText(contact.getName());
        }
        if (!TextUtils.isEmpty(contact.getMobilePhone())) {
            editContactMobile.setText(contact.getMobilePhone());
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            editContactEmail.setText(contact.getEmail());
        }
    }

    private void initView() {
        // 初始化顶部
        findViewById(R.id.syrenia_topview_backimg)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(
                R.string.add_personal_contact));
        // The top bar's OK button is hidden, so saving goes through btnSave only.
        findViewById(R.id.syrenia_topview_btnOk).setVisibility(View.GONE);
        // 客户
        editBriefName = (EditText) findViewById(R.id.activity_businessadd_BriefName);
        editTel = (EditText) findViewById(R.id.activity_businessadd_tel);
        editAddress = (EditText) findViewById(R.id.activity_businessadd_address);
        // 联系人
        editContactName = (EditText) findViewById(R.id.activity_businessadd_contactname);
        editContactMobile = (EditText) findViewById(R.id.activity_businessadd_contactmobile);
        editContactEmail = (EditText) findViewById(R.id.activity_businessadd_contactemail);
        radioGroup = (RadioGroup) findViewById(R.id.activity_businessadd__radioGroup);
        // Gender changes are written into contact at once rather than read from the group at save
        // time.
        radioGroup.setOnCheckedChangeListener(this);
        // 保存
        btnSave = (Button) findViewById(R.id.activity_businessadd_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 选中的单选按钮的id
        int id = radioGroup.getCheckedRadioButtonId();
        // The id comes from the radioGroup field instead of checkedId; both refer to the one group
        // registered in initView. Any other id leaves the current gender unchanged.
        if (id == R.id.activity_businessadd_fmale) {
            contact.setSex(SexEnum.Female);
        } else if (id == R.id.activity_businessadd_male) {
            contact.setSex(SexEnum.Male);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is registered as click listener only on btnSave; the id check still keeps
        // any other view from triggering a save.
        if (v.getId() != R.id.activity_businessadd_save) {
            return;
        }
        // 客户
        CrmPersonalContact personalContact = new CrmPersonalContact();
        // Company, phone and address are copied without checks, so empty strings are sent as they
        // are.
        String briefName = editBriefName.getText().toString();// 简称
        personalContact.setCompany(briefName);
        String customerPhone = editTel.getText().toString();// 电话
        personalContact.setPhone(customerPhone);
        personalContact.setAddress(editAddress.getText().toString());
        // Creation time is the device clock at the moment Save is pressed.
        personalContact.setCreateTime(new Date());
        // 联系人
        String contactName = editContactName.getText().toString();
        // TextUtils.isEmpty rejects only null or zero length, so a name of spaces passes this
        // check.
        if (TextUtils.isEmpty(contactName)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                    getResources().getString(R.string.toast_contname_isnull));
            return;
        } else {
            personalContact.setName(contactName);
        }
        String contactMobile = editContactMobile.getText().toString();// 电话
        if (TextUtils.isEmpty(contactMobile)) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                    getResources().getString(R.string.toast_contphone_isnull));
            return;
        } else {
            personalContact.setMobile(contactMobile);
        }
        personalContact.setEmail(editContactEmail.getText().toString());        
        // Gender comes from contact, where bindDataToView or onCheckedChanged stored it.
        personalContact.setSex(contact.getSex());
        loadPersonalContact(PersonalContactService.newInstance(this).entity2Json(personalContact));
    }

    private void loadPersonalContact(JSONObject parms) {
        // Posts the JSON to psnAddPersonalContact. The reply must carry a boolean success and,
        // when it is true, the saved contact under messages.
        new Invoke(this).getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms,
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            boolean success = ret.getBoolean("success");
                            if (success) {
                                JSONObject data = ret.getJSONObject("messages");
                                CrmPersonalContact p = PersonalContactService.newInstance(PersonalContactAdd.this).json2Entity(
                                        data);
                                // The entity built from the server's reply is persisted, not the
                                // one that was sent, so the local copy matches what the server
                                // returned.
                                application.getEntityManager().persist(p);

                                Toast.makeText(
                                        PersonalContactAdd.this,
                                        getResources().getString(R.string.add_contact_success),
                                        Toast.LENGTH_SHORT).show();

                                // RESULT_OK with the original intent tells the caller a contact
                                // was added; this is the only path that closes the activity after
                                // a save.
                                setResult(RESULT_OK, getIntent());
                                finish();
                            } else {
                                // A false success flag keeps the activity open with its inputs so
                                // the user can try again.
                                Toast.makeText(PersonalContactAdd.this,
                                        getResources().getString(R.string.add_contact_fail),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A missing key or a parse error only prints the stack trace: no toast
                            // is shown and the activity stays open.
                            e.printStackTrace();
                        }

                    }

                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // A failed call shows the same failure toast as a false success flag.
                        Toast.makeText(PersonalContactAdd.this,
                                getResources().getString(R.string.add_contact_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity closes only through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initDialogView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initDialogView() {
        final CustomDialog dialogView = new CustomDialog(PersonalContactAdd.this,
                R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否放弃录入资料?");
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                // Confirming discards the input and reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the form and its entries stay as they were.
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }
        });
    }

}
