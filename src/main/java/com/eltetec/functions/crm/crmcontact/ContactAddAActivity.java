/*
 * First step of a contact-then-customer flow built on EditActivity. The form comes from
 * initialBinding, and initialEditors fills the sex drop-down. processSave takes the bound
 * CrmContact, checks it with canLoad, then opens CustomerAddAActivity with a new CrmCustomer
 * binding and the contact. When that screen returns RESULT_OK for request 2002, this one returns
 * RESULT_OK with its own launching intent and closes, so success travels back up the chain.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.customer.CustomerAddAActivity;
import com.eltetec.res.R;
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

public class ContactAddAActivity extends EditActivity {
    private CrmContact contact;
    public static final String CUSTOMER_BIND_CONTACT = "customer_bind_contact";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // processSave replaces this reference with the bean it receives from the BindObject.
        contact = new CrmContact();
    }

    /**
     * The casts come before the try, so a BindObject that is not a BeanBindObject over a
     * CrmContact throws out of this method. The method returns true whether or not validation
     * passed; a failed check is reported only by canLoad's toast.
     */
    @Override
    protected boolean processSave(BindObject bo) {
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        contact = (CrmContact) beanBindObject.getBean();
        try {
            if (canLoad(contact)) {
                BeanBindObject bbo = new BeanBindObject(new CrmCustomer());
                Intent intent = new Intent(this, CustomerAddAActivity.class);
                intent.putExtra("binding_object_extra", bbo);
                intent.putExtra("contact", contact);
                // 2002 must match the case in onActivityResult, or the customer screen's result is
                // ignored.
                startActivityForResult(intent, 2002);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Checks name, then mobile phone, then sex, and stops at the first gap, so only one toast
     * shows. For example, with a name filled, an empty phone and no sex chosen, only the phone
     * toast appears and false is returned. TextUtils.isEmpty treats null and "" alike, so a value
     * of only spaces passes.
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
        // The three asterisked labels mark exactly the fields canLoad requires; "sex" is bound
        // with a drop-down prototype, which initialEditors then looks up by that same name.
        Binding[] binds = new Binding[]{
                new Binding("remark", "备注", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("name", "姓名*", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("mobilePhone", "手机*", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("sex", "性别*", DropDownListEditorPrototype.INSTANCE, false),
                new Binding("email", "邮箱", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("phone", "电话", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("title", "职务", DefaultTextEditorPrototype.INSTANCE, false)

        };
        return binds;
    }

    @Override
    protected void initialEditors() {

        // This cast depends on the "sex" binding using DropDownListEditorPrototype.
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

    /**
     * Marks this screen as the first step and relabels the OK button as next, because saving here
     * moves on to the customer screen instead of storing anything.
     */
    @Override
    protected void initView(EditActivity editActivity) {
        TextView titleText = (TextView) this.findViewById(R.id.syrenia_topview_title);
        titleText.setText("第一步");
        ((Button) editActivity.findViewById(R.id.syrenia_btn_1)).setVisibility(View.GONE);
        ((TextView) editActivity.findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.syrenia_next));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, leaves this screen open with the entered
        // contact. The result carries this screen's own launching intent, not the data the
        // customer screen returned.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    try {
                        setResult(Activity.RESULT_OK, this.getIntent());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }
    }
}
