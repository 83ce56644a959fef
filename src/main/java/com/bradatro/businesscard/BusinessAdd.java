/*
 * An activity that adds a customer together with one of its contacts. It takes a Customer and a
 * Contact from the intent extras, inflates the form into a container and pre-fills every field
 * that has a non-empty value. On save it checks four required fields in order, copies the form
 * into both objects and builds a DialogCompareCustomer from the customer's JSON. The flag that
 * comes back through isOnCompare decides the next step: show the comparison dialog full-screen,
 * send the data through loadCustomer, or show a failure toast. The back key asks for confirmation
 * before the activity closes.
 */
package com.bradatro.businesscard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.DialogCompareCustomer;

import java.util.Date;

import org.json.JSONObject;

/**
 * 新增客户，新增客户联系人
 */
public class BusinessAdd extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,IOaInterface {
    /**
     * The container from the calendar layout that receives the inflated form.
     */
    private LinearLayout sorrow;
    private View view;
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
     * Both objects come from the intent and are changed in place by the form and the save button.
     */
    private Customer customer;
    private Contact contact;
    /**
     * Kept in a field so the callbacks built in compareCustomer can show and dismiss the dialog.
     */
    DialogCompareCustomer dialogCompareCustomer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer) getIntent().getSerializableExtra("business_client");
        contact = (Contact) getIntent().getSerializableExtra("business_contact");
        // If either extra is missing, only a toast is shown and no layout or view is set up, so
        // later handlers must not be reached.
        if (customer != null && contact != null) {
            // initView has to run before bindDataToView, because the EditText fields stay null
            // until the form is inflated.
            setContentView(R.layout.activity_mycalendar_update_child);
            sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
            initView();
            bindDataToView();
        } else {
            ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_hand_fail));
        }
    }

    private void bindDataToView() {
        // The sex is reset to Male before binding, whatever the incoming contact held. After that,
        // only the radio listener changes it.
        contact.setSex(SexEnum.Male);
        // TextUtils.isEmpty treats null and "" alike, so a missing value leaves the field as the
        // layout defines it.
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
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("新增客户 联系人资料");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        // The form is inflated without a parent and attached to the container at the end of this
        // method.
        view = getLayoutInflater().inflate(R.layout.activity_businessadd, null);
        editBriefName = (EditText) view.findViewById(R.id.activity_businessadd_BriefName);
        editTel = (EditText) view.findViewById(R.id.activity_businessadd_tel);
        editAddress = (EditText) view.findViewById(R.id.activity_businessadd_address);
        editContactName = (EditText) view.findViewById(R.id.activity_businessadd_contactname);
        editContactMobile = (EditText) view.findViewById(R.id.activity_businessadd_contactmobile);
        editContactEmail = (EditText) view.findViewById(R.id.activity_businessadd_contactemail);
        radioGroup = (RadioGroup) view.findViewById(R.id.activity_businessadd__radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        btnSave = (Button) view.findViewById(R.id.activity_businessadd_save);
        btnSave.setOnClickListener(this);
        sorrow.addView(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id, which is the same value as checkedId. Any other id leaves
        // the sex unchanged.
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
                // The four checks run in order: brief name, customer phone, contact name, contact
                // mobile. Each failed check shows its toast and returns, but the values copied
                // before it stay on the objects. For example, with a brief name filled in and the
                // phone empty, the customer keeps the new brief name and nothing else changes.
                String briefName = editBriefName.getText().toString();
                if (TextUtils.isEmpty(briefName)) {
                    ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_custname_isnull));
                    return;
                }
                customer.setBriefName(briefName);
                String customerPhone = editTel.getText().toString();
                if (TextUtils.isEmpty(customerPhone)) {
                    ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_custphone_isnull));
                    return;
                }
                customer.setPhone(customerPhone);
                // The address and, below, the email are optional and may be saved empty.
                customer.setAddress(editAddress.getText().toString());
                // The creation date is stamped again on every attempt that gets past the phone
                // check.
                customer.setCreateDate(new Date());
                String contactName = editContactName.getText().toString();
                if (TextUtils.isEmpty(contactName)) {
                    ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_contname_isnull));
                    return;
                }
                contact.setName(contactName);
                String contactMobile = editContactMobile.getText().toString();
                if (TextUtils.isEmpty(contactMobile)) {
                    ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_contphone_isnull));
                    return;
                }
                contact.setMobilePhone(contactMobile);
                contact.setEmail(editContactEmail.getText().toString());
                // Only reached when all four required fields are filled.
                compareCustomer();
                break;
            default:
                break;
        }
    }
    /**
     * 点击保存，判断是否重复
     */
    private void compareCustomer() {
        // Confirming closes the dialog and then submits the customer and contact.
        DialogCompareCustomer.OnCompareCustomerClickOk clickOk=new DialogCompareCustomer.OnCompareCustomerClickOk() {
            @Override
            public void clickOk() {
                if(dialogCompareCustomer!=null)
                    dialogCompareCustomer.dismiss();
                loadCustomer();

            }
        };
        // Cancelling only closes the dialog; nothing is submitted.
        DialogCompareCustomer.OnCompareCustomerClickCancel clickCancel=new DialogCompareCustomer.OnCompareCustomerClickCancel() {
            @Override
            public void clickCancelk() {
                if(dialogCompareCustomer!=null)
                    dialogCompareCustomer.dismiss();
            }
        };
        // The id passed in is not used; this callback only closes the dialog.
        DialogCompareCustomer.OnCompareCustomerClickSave onCompareCustomerClickSave=new DialogCompareCustomer.OnCompareCustomerClickSave() {
            @Override
            public void clickSave(String id) {
                if(dialogCompareCustomer!=null)
                    dialogCompareCustomer.dismiss();
            }
        };
        DialogCompareCustomer.IsOnCompareCustomer isOnCompareCustomer=new DialogCompareCustomer.IsOnCompareCustomer() {
            @Override
            public void isOnCompare(int retFlag) {
                // Flag 0 shows the comparison dialog, 1 submits directly, 2 shows the failure
                // toast, and any other value does nothing.
                switch (retFlag){
                    case 0:
                        // requestWindowFeature has to come before show(), which creates the
                        // dialog's content.
                        dialogCompareCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogCompareCustomer.show();
                        WindowManager windowManager=getWindowManager();
                        Display display=windowManager.getDefaultDisplay();
                        WindowManager.LayoutParams lp=dialogCompareCustomer.getWindow().getAttributes();
                        // The window size is set after show() and stretched to the full display
                        // width and height.
                        lp.width=display.getWidth();
                        lp.height=display.getHeight();
                        dialogCompareCustomer.getWindow().setAttributes(lp);
                        break;
                    case 1:
                        //保存联系人,并加载客户数据
                        loadCustomer();
                        break;
                    case 2:
                        //提示不能保存数据
                        ToastUtil.showToast(BusinessAdd.this, 0, getResources().getString(R.string.toast_hand_fail));
                        break;
                }
            }
        };
        // The customer's JSON is built here from the values that onClick just copied in, and the
        // four callbacks above are handed to the dialog.
        dialogCompareCustomer = new DialogCompareCustomer(BusinessAdd.this, BusinessAdd.this, clickOk, clickCancel, onCompareCustomerClickSave, isOnCompareCustomer, false, customer.getJsonFromClass(BusinessAdd.this));

    }
    /**
     * 保存联系人
     */
    public void loadCustomer() {
        // Any exception thrown while the JSON is built or sent is printed and swallowed, so the
        // activity stays open with no message.
        try {
            JSONObject jsonObject = customer.getJsonFromClass(BusinessAdd.this);
            // The contact is nested under the "contact" key of the customer object, so both go to
            // Customer.loadCustomer in one payload.
            jsonObject.put("contact", contact.getJsonObjLoad());
            Customer.loadCustomer(BusinessAdd.this, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                BusinessAdd.this.setResult(RESULT_CANCELED, BusinessAdd.this.getIntent());
                BusinessAdd.this.finish();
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
