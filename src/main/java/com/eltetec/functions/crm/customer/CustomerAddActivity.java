/*
 * Lets the user enter a new CRM customer in a form of bound fields, checks it, and then either
 * saves it together with a contact or moves on to a contact-entry screen. initialBinding declares
 * the fields, initialEditors fills the drop-down lists and the area and industry trees from base
 * data, and processSave receives the filled bean when the user confirms. If the screen was opened
 * with a personal contact to bind, the customer and that contact are sent as one JSON object.
 * Otherwise the customer is passed to ContactAddActivity, and this screen finishes with RESULT_OK
 * once that activity returns successfully. The customer field is shared between processSave and
 * loadCustomer, so loadCustomer must run after processSave has stored the bean.
 */
package com.eltetec.functions.crm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.CrmCustomerArea;
import com.eltetec.entity.CrmCustomerIndustry;
import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerOwnership;
import com.eltetec.entity.CrmCustomerSaleVolume;
import com.eltetec.entity.CrmCustomerScale;
import com.eltetec.entity.CrmCustomerSource;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.CrmCustomerType;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.functions.crm.crmcontact.ContactAddActivity;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.Binding;
import com.eltetec.widgets.crm.ui.DateEditorPrototype;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.eltetec.widgets.crm.ui.DropDownListEditorPrototype;
import com.eltetec.widgets.crm.ui.EditActivity;
import com.eltetec.widgets.crm.ui.TreeDropDownListEditorPrototype;
import com.eltetec.widgets.crm.utils.CustomerStatus;
import com.eltetec.widgets.crm.widget.DefaultListModel;
import com.eltetec.widgets.crm.widget.DefaultTreeItem;
import com.eltetec.widgets.crm.widget.DefaultTreeModel;
import com.eltetec.widgets.crm.widget.DropDownList;
import com.eltetec.widgets.crm.widget.DropDownTreeList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加客户的activity
 */
public class CustomerAddActivity extends EditActivity {
    /**
     * Request code for the ContactAddActivity launch; onActivityResult matches on it to close this
     * screen.
     */
    public static final int ADD_CSUTOMER_SUCCESS = 2002;
    /**
     * Starts as an empty bean in onCreate and is replaced by the form's bean in processSave;
     * loadCustomer serializes whatever it holds at that moment.
     */
    private CrmCustomer customer;

    /**
     * Coordinates that processSave copies onto the customer only when both x and y are non-null.
     */
    private Double x;

    private Double y;

    /**
     * Each Binding ties a customer bean property name to a label and an editor type. The three
     * labels ending in * mark the fields canLoad will not save without. The property names here
     * are the keys initialEditors later uses to look up each editor.
     */
    @Override
    protected Binding[] initialBinding() {
        ArrayList<Binding> bindList = new ArrayList<Binding>();
        bindList.add(new Binding("remark", "备注", DefaultTextEditorPrototype.INSTANCE, false));

        bindList.add(new Binding("briefName", "客户名称" + "*", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("status", "客户状态" + "*", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("level", "客户级别" + "*", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("source", "客户来源", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("phone", "电话号码", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("industry", "行业", TreeDropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("area", "区域", TreeDropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("setupDate", "成立日期", DateEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("name", "公司全名", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("address", "地址", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("mainBusiness", "主营业务", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("englishName", "英文名称", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("busiCertNum", "营业执照编号", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("fax", "传真", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("website", "网址", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("email", "电子邮箱", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("zipCode", "邮编", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("scale", "规模", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("type", "客户类型", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("saleVolume", "年营业额", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("ownership", "公司性质", DropDownListEditorPrototype.INSTANCE, false));
        return bindList.toArray(new Binding[bindList.size()]);
    }

    /**
     * requestWindowFeature has to be called before any content view is set, so it comes ahead of
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设置属性值，初始化控件
        customer = new CrmCustomer();
    }

    /**
     * True only when the intent carries both the contact_bind_customer marker and a
     * PersonalContact extra, and the marker's value equals its own name. This decides both the
     * confirm button's label and which save path processSave takes.
     */
    public boolean contactBindcustomer() {
        if (getIntent().hasExtra("contact_bind_customer") && getIntent().hasExtra("PersonalContact")) {
            return getIntent().getStringExtra("contact_bind_customer").equals("contact_bind_customer");
        } else
            return false;
    }

    /**
     * Runs on confirm. It takes the bean the form filled, adds the coordinates, validates, then
     * branches on contactBindcustomer. It returns true in every path, including when validation
     * fails or an exception is caught and printed.
     */
    @Override
    protected boolean processSave(BindObject bo) {

        try {
            BeanBindObject beanBindObject = (BeanBindObject) bo;
            customer = (CrmCustomer) beanBindObject.getBean();
            if (x != null && y != null) {
                customer.setX(x);
                customer.setY(y);
            }
            if (canLoad(customer)) {
                // 绑定
                if (contactBindcustomer()) {
                    // In bind mode the customer is turned into JSON. The passed PersonalContact is
                    // copied field by field into a new CrmContact: duty becomes title, mobile
                    // becomes mobilePhone and note becomes remark. Its JSON is nested under the
                    // contact key so both are sent in one call.
                    JSONObject jsonObject = CustomerService.newInstance(this).entity2Json(customer);
                    CrmPersonalContact personalContact = (CrmPersonalContact) getIntent()
                            .getSerializableExtra("PersonalContact");
                    CrmContact contact = new CrmContact();
                    contact.setName(personalContact.getName());
                    contact.setTitle(personalContact.getDuty());
                    contact.setPhone(personalContact.getPhone());
                    contact.setMobilePhone(personalContact.getMobile());
                    contact.setEmail(personalContact.getEmail());
                    contact.setSex(personalContact.getSex());
                    contact.setRemark(personalContact.getNote());
                    JSONObject contactObject = contact.getJsonObjLoad();
                    jsonObject.put("contact", contactObject);
                    CustomerService.newInstance(this).loadCustomer(this, jsonObject);
                } else {
                    // With no contact to bind, the customer is handed to the contact-entry screen
                    // instead of being sent from here.
                    loadCustomer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 按方法名和参数个数查找bean的公开方法，找不到时返回null
     * 
     * @param bean
     * @param name
     * @param paramLength
     * @return
     */
    private Method findMethod(Object bean, String name, int paramLength) {
        Method[] methods = bean.getClass().getMethods();
        Method method;
        // Scans getMethods, which includes inherited public methods, and returns the first method
        // with a matching name and parameter count. Among overloads with the same number of
        // parameters, the one found first wins.
        for (int i = 0, n = methods.length; i < n; i++) {
            method = methods[i];
            if (method.getName().equals(name) && method.getParameterTypes().length == paramLength)
                return method;
        }
        return null;
    }

    /**
     * 判断客户信息是否可以提交
     * 
     * @param customer
     * @return
     */
    private boolean canLoad(CrmCustomer customer) {
        // Checks in a fixed order and reports only the first missing field. For example, a
        // customer with no name and no level shows only the name message. TextUtils.isEmpty treats
        // both a null and an empty name as missing.
        boolean canLoad = false;
        if (TextUtils.isEmpty(customer.getBriefName())) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "客户名称不能为空");
        } else if (customer.getLevel() == null) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "客户级别不能为空");
        } else if (customer.getStatus() == null) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, "客户状态不能为空");
        } else {
            canLoad = true;
        }
        return canLoad;
    }

    /**
     * Fills the editors declared in initialBinding. Each helper casts the editor it finds by
     * property name, so the names and editor types used here must agree with those bindings.
     * checkBadeData runs before any list is read from base data.
     */
    @Override
    protected void initialEditors() {
        // 检查基础数据
        CrmBaseDataService.getInstance(this).checkBadeData(this);

        // 设置客户来源
        initChoiceItem("客户来源", "source", CrmCustomerSource.class);

        // 设置客户级别
        initChoiceItem("客户级别", "level", CrmCustomerLevel.class);

        // 设置规模
        initChoiceItem("规模", "scale", CrmCustomerScale.class);

        // 设置性质
        initChoiceItem("公司性质", "type", CrmCustomerType.class);

        // 设置状态
        initChoiceItem("客户状态", "status", CrmCustomerStatus.class);

        // 设置年营业额
        initChoiceItem("年营业额", "saleVolume", CrmCustomerSaleVolume.class);

        // 设置公司性质
        initChoiceItem("公司性质", "ownership", CrmCustomerOwnership.class);

        // 设置区域
        initAreaData("area");

        // 设置行业
        initIndustryData("industry");

        // 高级展开否
        setOptionOpen(false);

    }

    // 初始化行业
    private void initIndustryData(String industyr) {
        // The cast assumes the editor bound to this name is a tree drop-down, as declared for
        // industry in initialBinding.
        DropDownTreeList treeList = (DropDownTreeList) getEditor(industyr);
        treeList.setIdName("id");
        treeList.setDisplayName("name");

        // add root item
        DefaultTreeItem root = new DefaultTreeItem(-1L);
        // The hidden top node has id -1 and an empty name. Every industry whose parentId is -1
        // becomes one of its children.
        root.setAttribute("name", "");

        List<CrmCustomerIndustry> list = new ArrayList<CrmCustomerIndustry>();
        try {
            // If the query throws, the exception is printed and the empty list remains, which
            // gives a tree holding only the blank root.
            list = application.getEntityManager().query(
                    CrmCustomerIndustry.class, null, null, null);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
        int rootIndex = 0;
        ArrayList<Integer> rootList = new ArrayList<Integer>();
        // First pass builds one tree item per row in query order, so trList index i matches list
        // index i. rootList records the indexes of top-level rows.
        for (CrmCustomerIndustry industrycustomer : list) {
            DefaultTreeItem child = new DefaultTreeItem((long) industrycustomer
                    .getId());
            child.setAttribute("name", industrycustomer.getName());
            trList.add(child);
            if (industrycustomer.getParentId() == -1) {
                rootList.add(rootIndex);
            }
            rootIndex++;
        }
        // Second pass compares every pair of rows: row j becomes a child of row i when j's
        // parentId equals i's id. Example: rows A(id 1, parent -1), B(id 2, parent 1) and C(id 3,
        // parent 2) give A→B→C, with A under the root. A row whose parentId matches no row and is
        // not -1 is never attached, so it does not appear.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(i).getId() == list.get(j).getParentId()) {
                    trList.get(i).addChild(trList.get(j));
                }
            }
        }
        if (rootList.size() > 0) {
            for (int i = 0; i < rootList.size(); i++) {
                root.addChild(trList.get(rootList.get(i)));
            }
        }
        // The tree model replaces whatever the editor held before.
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        treeList.setTreeModel(treeModel);
    }

    // 初始化区域
    private void initAreaData(String area) {
        // Builds the area tree the same way initIndustryData builds the industry tree, but from
        // CrmCustomerArea rows.
        DropDownTreeList treeList = (DropDownTreeList) getEditor(area);
        treeList.setIdName("id");
        treeList.setDisplayName("name");
        // add root item
        DefaultTreeItem root = new DefaultTreeItem(-1L);
        root.setAttribute("name", "");
        // 上级ID为-1的区域作为根节点，其余区域按上级ID挂到对应节点下，组成树形结构
        List<CrmCustomerArea> list = new ArrayList<CrmCustomerArea>();
        try {
            list = application.getEntityManager().query(
                    CrmCustomerArea.class, null, null, null);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
        int rootIndex = 0;
        ArrayList<Integer> rootList = new ArrayList<Integer>();
        for (CrmCustomerArea areaCustomer : list) {
            DefaultTreeItem child = new DefaultTreeItem((long) areaCustomer
                    .getId());
            child.setAttribute("name", areaCustomer.getName());
            trList.add(child);
            if (areaCustomer.getParentId() == -1) {
                rootList.add(rootIndex);
                // Logs each top-level area under the follow tag.
                Log.d("follow", "root---" + areaCustomer.toString());
            }
            rootIndex++;
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(i).getId() == list.get(j).getParentId()) {
                    trList.get(i).addChild(trList.get(j));
                }
            }
        }
        if (rootList.size() > 0) {
            for (int i = 0; i < rootList.size(); i++) {
                root.addChild(trList.get(rootList.get(i)));
            }
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        treeList.setTreeModel(treeModel);
    }

    /**
     * 设置下拉框列表内容
     * 
     * @param titleName
     *            对话框Title内容
     * @param ChoiceInput
     *            下拉框对应的属性名
     * @param clz
     *            获取数据列表的class
     */
    private <T> void initChoiceItem(String titleName, String ChoiceInput,
            Class<T> clz) {
        // Loads the rows of the given base-data class through getCustomerStatusList. For each
        // entry, the id attribute is the value and the name attribute is the text shown. titleName
        // is the heading of the selection dialog.
        DropDownList downList = (DropDownList) getEditor(ChoiceInput);
        List<CustomerStatus> customerList = CrmBaseDataService.getInstance(
                this).getCustomerStatusList(clz);
        DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle(titleName);
    }

    public void loadCustomer() {

        try {
            // Opens ContactAddActivity with an empty CrmContact bound as its form, plus a marker
            // so it knows it came from customer entry. The current customer is serialized under
            // the customer key, and the result returns to onActivityResult under
            // ADD_CSUTOMER_SUCCESS.
            BeanBindObject bo = new BeanBindObject(new CrmContact());
            Intent it = new Intent(this, ContactAddActivity.class);
            it.putExtra("binding_object_extra", bo);
            // 标记为从添加客户进入添加联系人
            it.putExtra("customer_bind_contact",
                    "customer_bind_contact");
            // 携带客户的信息
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            it.putExtras(bundle);
            startActivityForResult(it, ADD_CSUTOMER_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new customer starts blank, so nothing is copied into the form.
     */
    @Override
    protected void initObjectValue(Object object) {

    }

    @Override
    protected void initView(EditActivity ea) {
        // The confirm button reads finish in bind mode, where saving ends the flow. Otherwise it
        // reads next, where saving leads on to contact entry.
        TextView titleText = (TextView) findViewById(R.id.syrenia_topview_title);
        titleText.setText(getResources().getString(R.string.add_customer));
        TextView btnLoad = (TextView) ea.findViewById(R.id.syrenia_topview_btnOk);
        btnLoad.setVisibility(View.VISIBLE);
        if (this.contactBindcustomer()) {
            btnLoad.setText(getResources().getString(R.string.syrenia_finish));
        } else {
            btnLoad.setText(getResources().getString(R.string.syrenia_next));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // If contact entry is cancelled or fails, this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 联系人添加成功后返回
            case ADD_CSUTOMER_SUCCESS:
                try {
                    // Passes this screen's own launching intent back as the result data and then
                    // closes, so the caller sees RESULT_OK only after the contact step has
                    // succeeded.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }

}
