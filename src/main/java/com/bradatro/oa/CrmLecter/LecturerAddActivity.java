/*
 * Shows an edit form for a new lecturer and submits it to the "crmAddTeacher" service.
 * initialBinding declares the form fields and their editor kinds. initialEditors fills the sex,
 * type, source and cooperation-status drop-downs. processSave takes the bound Lecturer bean,
 * canLoad checks its required fields, and if they pass loadContact sends the bean's JSON. On
 * success the screen closes; on failure it stays open with the entered values.
 */
package com.bradatro.oa.CrmLecter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DateEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.DropDownListEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.andriodddit.utils.CustomerStatus;
import com.bradatro.andriodddit.utils.CustomerStringStatus;
import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.provider.LecterBaseSource;
import com.bradatro.oa.provider.LecterBaseStatus;
import com.bradatro.oa.provider.LecterBaseType;
import com.bradatro.oa.util.SexUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LecturerAddActivity extends EditActivity implements IOaInterface {

    /**
     * Holds the lecturer being saved. It starts as an empty Lecturer in onCreate and is replaced
     * by the form's bean in processSave before canLoad or loadContact read any field.
     */
    private Lecturer mLecturer;
    private OaApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (OaApplication) getApplication();
        mLecturer = new Lecturer();
    }

    /**
     * Casts the bound object to BeanBindObject and its bean to Lecturer, so the form must be bound
     * to a Lecturer bean or these casts throw ClassCastException. Returns true whether or not
     * validation passed; the outcome of the request shows up only through the toasts in
     * loadContact's callbacks.
     */
    @Override
    protected boolean processSave(BindObject bo) {
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        mLecturer = (Lecturer) beanBindObject.getBean();
        if (canLoad()) {
            loadContact();
        }
        return true;
    }

    /**
     * Checks the required fields in a fixed order (code, name, mobile, then sex) and stops at the
     * first missing one, showing one toast for it. For example, code "T01" with an empty name
     * shows the name-required message and returns false without looking at mobile or sex. Sex is
     * tested only for null, not for empty text.
     */
    private boolean canLoad() {
        boolean canLoad = false;
        if (TextUtils.isEmpty(mLecturer.getCode())) {
            Toast.makeText(this, "编码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mLecturer.getName())) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mLecturer.getMobile())) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (mLecturer.getSex() == null) {
            Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
        } else {
            canLoad = true;
        }
        return canLoad;
    }
    /**
     * Builds the request from getJsonObj and posts it to "crmAddTeacher", passing the loading
     * string resource as the invoker's message argument. The success callback shows a confirmation
     * toast and calls finish(), which closes the form. The failure callback shows an error toast
     * and logs the exception under the "follow" tag, leaving the form open for another attempt.
     */
    private void loadContact(){
        JSONObject params = mLecturer.getJsonObj();
        Log.d("Feee", params.toString());
        final ServiceInvokers serviceInvokers = new ServiceInvokers();

        serviceInvokers.invoke(this,
                "crmAddTeacher",
                params,
                getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        Toast.makeText(LecturerAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(LecturerAddActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                        Log.d("follow",e.toString());
                    }
                }
        );
    }

    /**
     * Declares the form fields in display order. Each Binding pairs a Lecturer property name with
     * a label and an editor prototype: text, drop-down or date. initialEditors looks up editors by
     * these same names ("sex", "teacherType", "teacherSource", "cooperationStatus"), so renaming
     * one here needs the same change there.
     */
    @Override
    protected Binding[] initialBinding() {
        Binding[] binds = {
                new Binding("code", "编号", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("name", "姓名", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("sex", "性别", DropDownListEditorPrototype.INSTANCE, false),
                new Binding("mobile", "手机", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("mainContent", "主讲内容", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("reward", "机构课酬", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("phone", "电话", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("email", "电子邮箱", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("qq", "QQ", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("zip","邮编",DefaultTextEditorPrototype.INSTANCE,true),
                new Binding("station","常驻地", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("address","地址", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("note","备注", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("fax","传真", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("teacherType","讲师类型", DropDownListEditorPrototype.INSTANCE, true),
                new Binding("teacherSource","讲师来源", DropDownListEditorPrototype.INSTANCE, true),
                new Binding("cooperationStatus","合作状态", DropDownListEditorPrototype.INSTANCE, true),
                new Binding("birthday","生日", DateEditorPrototype.INSTANCE, true),
        };
        return binds;
    }

    /**
     * Supplies the option lists for the four drop-down fields. Sex gets two fixed entries whose
     * ids are the strings "Male" and "Female" and whose labels come from SexUtil.eToc. The other
     * three get id/name rows from the LecterBase providers through setBaseData. Every list reads
     * its "id" and "name" properties.
     */
    @Override
    protected void initialEditors() {
        DropDownList downList = (DropDownList) this.getEditor("sex");
        List<CustomerStringStatus> customerList = new ArrayList<CustomerStringStatus>();
        customerList.add(new CustomerStringStatus("Male", SexUtil.eToc("Male")));
        customerList.add(new CustomerStringStatus("Female", SexUtil.eToc("Female")));
        DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");

        mApp = (OaApplication) getApplication();

        setBaseData(LecterBaseType.getBaseType(this), "teacherType");
        setBaseData(LecterBaseSource.getBaseSource(this), "teacherSource");
        setBaseData(LecterBaseStatus.getBaseStatus(this), "cooperationStatus");


    }

    // Fills the drop-down editor of the given field with id/name entries.
    private void setBaseData(ArrayList<HashMap<String, Object>> map, String fieldName) {
        // Each row must hold a Long under "id" and a String under "name". Another type throws
        // ClassCastException, and so does a null list or editor. The empty catch takes any such
        // exception, so this editor gets no new list model, while the other drop-downs are still
        // filled by their own calls.
        try {
            DropDownList downList = (DropDownList) this.getEditor(fieldName);
            List<CustomerStatus> customerList = new ArrayList<CustomerStatus>();
            for (HashMap<String, Object> ls : map) {
                customerList.add(new CustomerStatus((Long) ls.get("id"), (String) ls.get("name")));
            }
            DefaultListModel listModel = new DefaultListModel(customerList);

            downList.setListModel(listModel);
            downList.setIdName("id");
            downList.setDisplayName("name");

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing with the passed object, so no values are copied into the form here.
     */
    @Override
    protected void initObjectValue(Object object) {

    }

    /**
     * Sets the shared top-bar title to the add-lecturer heading.
     */
    @Override
    protected void initView(EditActivity editActivity) {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("新增讲师");
    }

}
