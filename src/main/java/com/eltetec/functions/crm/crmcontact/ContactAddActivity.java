/*
 * Creates a contact from an EditActivity form in one of two modes, after processSave validates the
 * bound CrmContact with canLoad. When customerBindContact is true, the customer carried in the
 * intent is turned into JSON, the contact's JSON is attached under "contact", and the pair goes to
 * CustomerService.loadCustomer. Otherwise loadContact sends the contact to CmdUrl.crmAddContact;
 * on a successful reply it persists the returned entity, sets RESULT_OK and finishes. In both
 * modes the contact is then written to the local address book.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.res.R;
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

import org.json.JSONObject;

public class ContactAddActivity extends EditActivity {
    private CrmContact contact;
    public static final String CUSTOMER_BIND_CONTACT = "customer_bind_contact";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = new CrmContact();
    }

    /**
     * True only when the intent has both the marker extra and a "customer" extra, and the marker's
     * value equals the constant itself. A marker of "customer_bind_contact" together with a
     * customer gives true; a marker with any other value, or no customer, gives false.
     */
    public boolean customerBindContact() {
        return this.getIntent().hasExtra(CUSTOMER_BIND_CONTACT) &&
                this.getIntent().hasExtra("customer") &&
                this.getIntent().getStringExtra(CUSTOMER_BIND_CONTACT).equals(CUSTOMER_BIND_CONTACT);
    }

    /**
     * The casts come before the try, so a bind object that is not a BeanBindObject over a
     * CrmContact throws out of here. Exceptions inside the try, including JSONException from
     * building the customer JSON, are only printed, and the method returns true in every case that
     * reaches its end.
     */
    @Override
    protected boolean processSave(BindObject bo) {
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        contact = (CrmContact) beanBindObject.getBean();
        try {
            if (canLoad(contact)) {
                if (customerBindContact()) {
                    CrmCustomer customer = (CrmCustomer) this.getIntent().getSerializableExtra("customer");
                    JSONObject jsonObject = CustomerService.newInstance(this).entity2Json(customer);
                    // In bind mode the contact travels nested inside the customer JSON; no
                    // separate contact request is made.
                    jsonObject.put("contact", contact.getJsonObjLoad());
                    CustomerService.newInstance(this).loadCustomer(this, jsonObject);
                } else {
                    loadContact();
                }

                // Runs right after loadContact returns. If the request's callback has not run yet,
                // this passes the bound bean, not the entity built from the server reply.
                CustomerService.newInstance(this).saveLocalAddressBook(contact, "");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same checks as the step-one screen: name, then mobile phone, then sex, stopping at the first
     * gap with a single toast. This screen's labels carry no asterisks, so the toast is the only
     * sign of which fields are required.
     */
    private boolean canLoad(CrmContact con) {
        boolean can = false;
        if (TextUtils.isEmpty(con.getName())) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(con.getMobilePhone())) {
            Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();

        } else if (con.getSex() == null) {
            Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();

        } else {
            can = true;
        }

        return can;
    }

    @Override
    protected Binding[] initialBinding() {
        Binding[] binds = new Binding[]{
                new Binding("remark", "备注", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("name", "姓名", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("mobilePhone", "手机", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("sex", "性别", DropDownListEditorPrototype.INSTANCE, false),
                new Binding("email", "邮箱", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("phone", "电话", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("title", "职务", DefaultTextEditorPrototype.INSTANCE, false)
        };
        return binds;
    }

    @Override
    protected void initialEditors() {

        DropDownList downList = (DropDownList) this.getEditor("sex");
        List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
        customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
        customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
        DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle("请选择性别");

        setOptionOpen(false);
    }

    @Override
    protected void initObjectValue(Object object) {

    }

    @Override
    protected void initView(EditActivity editActivity) {
        TextView titleText = (TextView) this.findViewById(R.id.syrenia_topview_title);
        titleText.setText(getResources().getString(R.string.add_contact));
        // In bind mode the OK button is relabeled for creating the customer; syrenia_btn_1 is
        // hidden in both branches.
        if (customerBindContact()) {
            ((TextView) editActivity.findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.create_customer));
            ((Button) editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);

        } else {
            ((Button) editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);
        }
    }

    private void loadContact() {
        // Captured before the request and put back on the entity built from the reply, so a
        // customer link set on the form survives json2Entity; a null id leaves the reply's value
        // in place.
        final Long customerId = contact.getCustomerId();
        JSONObject parms = contact.getJsonObjLoad();
        Invoke invoke = new Invoke(ContactAddActivity.this);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmAddContact, parms,
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            // getBoolean throws if "success" is missing, and the catch below only
                            // prints the exception, so that case shows no toast and leaves the
                            // screen open.
                            boolean success = ret.getBoolean("success");
                            if (success) {
                                JSONObject data = ret.getJSONObject("messages");
                                contact = CrmContactService.newInstance(ContactAddActivity.this).json2Entity(data);
                                if (customerId != null)
                                    contact.setCustomerId(customerId);
                                // Persisted after the customer id is restored, so the stored
                                // entity keeps its link.
                                application.getEntityManager().persist(contact);

                                Toast.makeText(
                                        ContactAddActivity.this,
                                        getResources().getString(
                                                R.string.add_contact_success), Toast.LENGTH_SHORT).show();

                                setResult(Activity.RESULT_OK, ContactAddActivity.this
                                        .getIntent());
                                finish();

                            } else {
                                // A false success flag shows the failure toast, sets no result and
                                // leaves the screen open.
                                Toast.makeText(
                                        ContactAddActivity.this,
                                        getResources().getString(
                                                R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new FailureCallback() {
                    // Called through the FailureCallback instead of with a reply; it shows the
                    // same failure toast, sets no result and keeps the screen open.
                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(
                                ContactAddActivity.this,
                                getResources().getString(
                                        R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
