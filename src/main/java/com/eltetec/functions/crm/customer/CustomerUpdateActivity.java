/*
 * Edit form for an existing CrmCustomer, built on EditActivity's binding mechanism. initialBinding
 * declares which properties appear on the form, with their titles and editor kinds. initialEditors
 * fills the drop-down lists from base data and builds the area and industry trees from locally
 * stored rows. On save, processSave unpacks the edited address, checks the required fields and
 * calls loadClient, which posts the customer as JSON to the update command. A successful reply is
 * written to the local entity manager, and the activity finishes with RESULT_OK, which makes
 * CustomerShowActivity reload.
 */
package com.eltetec.functions.crm.customer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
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
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.crm.ui.AddressEditorPrototype;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.Binding;
import com.eltetec.widgets.crm.ui.DateEditorPrototype;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.eltetec.widgets.crm.ui.DropDownListEditorPrototype;
import com.eltetec.widgets.crm.ui.EditActivity;
import com.eltetec.widgets.crm.ui.TreeDropDownListEditorPrototype;
import com.eltetec.widgets.crm.utils.CustomerStatus;
import com.eltetec.widgets.crm.widget.CustomerAddress;
import com.eltetec.widgets.crm.widget.DefaultListModel;
import com.eltetec.widgets.crm.widget.DefaultTreeItem;
import com.eltetec.widgets.crm.widget.DefaultTreeModel;
import com.eltetec.widgets.crm.widget.DropDownList;
import com.eltetec.widgets.crm.widget.DropDownTreeList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改客户Activity
 *
 */
public class CustomerUpdateActivity extends EditActivity {
    /**
     * Request code that CustomerShowActivity uses to start this screen and to recognise its
     * result.
     */
    public static final int CUSTOMER_UPDATE = 3001;
    /**
     * Set from the bound bean in processSave and read by loadClient, so processSave must run
     * first.
     */
    private CrmCustomer customer;

    @Override
    protected void initView(EditActivity editActivity) {
        // Retitles the top bar that the layout supplies.
        TextView textView = (TextView) findViewById(R.id.syrenia_topview_title);
        textView.setText(getResources().getString(R.string.update_cust));
    }

    @Override
    protected void initObjectValue(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean processSave(BindObject bo) {
        // The cast expects the BeanBindObject that CustomerShowActivity put in the intent; its
        // bean is the customer being edited.
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        customer = (CrmCustomer) beanBindObject.getBean();
        CustomerAddress customerAddress = customer.getCustomerAddress();
        // Copies the edited address back into the flat address, X and Y fields, reversing the
        // packing done on the show screen. When there is no CustomerAddress, those fields are left
        // as they were.
        if (customerAddress != null) {
            customer.setAddress(customerAddress.getAddress());
            customer.setX(customerAddress.getX());
            customer.setY(customerAddress.getY());
        }
        // If validation fails, a toast is shown and nothing is sent.
        if (canLoad(customer)) {
            loadClient();
        }

        // Always returns false. The outcome is reported later by loadClient's callbacks, which
        // close the activity themselves on success.
        return false;
    }

    /**
     * Returns the first public method, inherited ones included, whose name and parameter count
     * both match, or null if none does. Overloads with the same count are not told apart, and
     * which one wins depends on the order getMethods returns.
     */
    private Method findMethod(Object bean, String name, int paramLength) {
        Method[] methods = bean.getClass().getMethods();
        Method method = null;
        int length = methods.length;
        for (int i = 0; i < length; i++) {
            method = methods[i];
            if (method.getName().equals(name) && method.getParameterTypes().length == paramLength) {
                return method;
            }
        }
        return null;
    }

    /**
     * Checks the three fields marked with an asterisk, in order: brief name, level, status. Only
     * the first missing field is reported.
     */
    private boolean canLoad(CrmCustomer customer) {

        if (TextUtils.isEmpty(customer.getBriefName())) {
            ToastUtil.showToast(this, 0, "客户名称不能为空");
            return false;
        } else if (customer.getLevel() == null) {
            ToastUtil.showToast(this, 0, "客户级别不能为空");
            return false;
        } else if (customer.getStatus() == null) {
            ToastUtil.showToast(this, 0, "客户状态不能为空");
            return false;
        } else {
            return true;
        }

    }

    protected void loadClient() {
        CustomerService customerService = CustomerService.newInstance(this);
        JSONObject jsonObject = customerService.entity2Json(customer);

        try {
            // Adds the record's id to the payload. If this throws a JSONException, it is only
            // printed and the payload is sent without the id.
            jsonObject.put("id", customer.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Invoke invoke = new Invoke(this);
        // The call is asynchronous. This method returns before any callback runs.
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmUpdateCustomer, jsonObject,
                new SuccessCallback<JSONObject>() {

                    @Override
                    public void onResult(JSONObject ret) {

                        try {
	                        boolean success = ret.getBoolean("success");
	                        // Success needs both the flag and an "id" inside "messages". If the
	                        // "success" or "messages" key is missing, an exception is thrown,
	                        // caught below and printed, and no toast is shown.
	                        if (success && ret.getJSONObject("messages").has("id")) {
	                            JSONObject data = ret.getJSONObject("messages");
	                            CustomerService customerService = CustomerService.newInstance(CustomerUpdateActivity.this);
	                            // The record from the reply is stored locally, not the edited
	                            // bean, so the show screen reloads what the reply contained.
	                            CrmCustomer c = customerService.json2Entity(data);
	                            application.getEntityManager().update(c);
	                            Toast.makeText(CustomerUpdateActivity.this, getResources().getString(R.string.update_customer_success), Toast.LENGTH_SHORT)
	                                    .show();
	                            // RESULT_OK together with the CUSTOMER_UPDATE request code makes
	                            // CustomerShowActivity reload.
	                            setResult(Activity.RESULT_OK, getIntent());
	                            finish();
	                        } else {
	                            Toast.makeText(CustomerUpdateActivity.this, getResources().getString(R.string.update_customer_fail), Toast.LENGTH_SHORT)
	                            .show();
	                        }
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // A failed call shows the same toast as an update that the reply rejects.
                        ToastUtil.showToast(CustomerUpdateActivity.this, 0, getResources().getString(R.string.update_customer_fail));
                    }
                });

    }

    @Override
    protected Binding[] initialBinding() {
        // The order of entries sets the order of fields on the form. Each property name here is
        // also the key getEditor uses in initialEditors, and the titles ending in "*" are the
        // fields canLoad requires.
        List<Binding> bindList = new ArrayList<Binding>();
        bindList.add(new Binding("remark", "备注", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("briefName", "客户名称*", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("level", "客户级别*", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(
                new Binding("status", "客户状态*", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("phone", "电话号码", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("name", "公司全名", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("mainBusiness", "主营业务", DefaultTextEditorPrototype.INSTANCE,
                false));
        bindList.add(new Binding("industry", "行业", TreeDropDownListEditorPrototype.INSTANCE,
                false));

        bindList.add(new Binding("source", "客户来源", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("area", "区域", TreeDropDownListEditorPrototype.INSTANCE, false));

        bindList.add(new Binding("setupDate", "成立日期", DateEditorPrototype.INSTANCE, false));
        // customerAddress is the combined address object that CustomerShowActivity builds before
        // opening this screen, so address, X and Y are edited as one field.
        bindList.add(new Binding("customerAddress", "地址", AddressEditorPrototype.INSTANCE, false));
        bindList.add(
                new Binding("englishName", "英文名称", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("busiCertNum", "营业执照编号", DefaultTextEditorPrototype.INSTANCE,
                false));
        bindList.add(new Binding("fax", "传真", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("website", "网址", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("email", "电子邮箱", DefaultTextEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("zipCode", "邮编", DefaultTextEditorPrototype.INSTANCE, false));

        bindList.add(new Binding("scale", "规模", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("type", "客户类型", DropDownListEditorPrototype.INSTANCE, false));
        bindList.add(new Binding("saleVolume", "年营业额", DropDownListEditorPrototype.INSTANCE,
                false));
        bindList.add(new Binding("ownership", "公司性质", DropDownListEditorPrototype.INSTANCE,
                false));

        return bindList.toArray(new Binding[bindList.size()]);
    }

    @Override
    protected void initialEditors() {

        CrmBaseDataService crmBaseDataService = CrmBaseDataService.getInstance(this);
        // Base data is checked before any list is filled from it.
        crmBaseDataService.checkBadeData(this);

        // Each drop-down receives its dialog title and the entity class whose rows it lists.
        initChoiceItem("客户来源", "source", CrmCustomerSource.class);
        initChoiceItem("客户级别", "level", CrmCustomerLevel.class);
        initChoiceItem("规模", "scale", CrmCustomerScale.class);
        initChoiceItem("公司性质", "type", CrmCustomerType.class);
        initChoiceItem("客户状态", "status", CrmCustomerStatus.class);
        initChoiceItem("年营业额", "saleVolume", CrmCustomerSaleVolume.class);
        initChoiceItem("公司性质", "ownership", CrmCustomerOwnership.class);

        // The tree editors are filled from rows stored in the entity manager.
        initAreaData("area");
        initIndustryData("industry");

        setOptionOpen(false);

    }

    /**
     * Builds the industry tree under a synthetic root with id -1 and an empty name. Each stored
     * row becomes a node: rows whose parentId is -1 go under the root, and the others go under the
     * row whose id matches their parentId. For A(id 1, parent -1) and B(id 4, parent 1), B goes
     * under A and A goes under the root.
     */
    private void initIndustryData(String industyr) {
        DropDownTreeList treeList = (DropDownTreeList) getEditor(industyr);
        treeList.setIdName("id");
        treeList.setDisplayName("name");
        DefaultTreeItem root = new DefaultTreeItem(-1L);
        root.setAttribute("name", "");
        List<CrmCustomerIndustry> list = new ArrayList<CrmCustomerIndustry>();
        try {
            // A query failure is only printed, which leaves the tree with just its root.
            list = application.getEntityManager().query(CrmCustomerIndustry.class, null, null, null);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        ArrayList<DefaultTreeItem> trList = new ArrayList();
        int rootIndex = 0;
        ArrayList<Integer> rootList = new ArrayList<Integer>();
        for (CrmCustomerIndustry industrycustomer : list) {
            // Multiplying by 1L widens the id to long for DefaultTreeItem.
            DefaultTreeItem child = new DefaultTreeItem(industrycustomer.getId() * 1L);
            child.setAttribute("name", industrycustomer.getName());
            trList.add(child);
            if (industrycustomer.getParentId() == -1) {
                rootList.add(rootIndex);
            }
            rootIndex++;
        }
        // Every pair of rows is compared, so n rows cost n * n checks; 200 rows mean 40000
        // comparisons.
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
     * Builds the same kind of tree as initIndustryData, here from area rows. Root rows are also
     * logged under the "follow" tag.
     */
    private void initAreaData(String area) {
        DropDownTreeList treeList = (DropDownTreeList) getEditor(area);
        treeList.setIdName("id");
        treeList.setDisplayName("name");
        DefaultTreeItem root = new DefaultTreeItem(-1L);
        root.setAttribute("name", "");
        List<CrmCustomerArea> list = new ArrayList<CrmCustomerArea>();
        try {
            list = application.getEntityManager().query(CrmCustomerArea.class, null, null, null);
        } catch (PersistException e) {
            e.printStackTrace();
        }
        ArrayList<DefaultTreeItem> trList = new ArrayList();
        int rootIndex = 0;
        ArrayList<Integer> rootList = new ArrayList<Integer>();
        for (CrmCustomerArea areaCustomer : list) {
            DefaultTreeItem child = new DefaultTreeItem(areaCustomer.getId() * 1L);
            child.setAttribute("name", areaCustomer.getName());
            trList.add(child);
            if (areaCustomer.getParentId() == -1) {
                rootList.add(rootIndex);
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
     * Fills the drop-down bound to property ChoiceInput with the rows CrmBaseDataService returns
     * for clz. Each row is shown by its "name" and identified by its "id", and titleName only
     * titles the pick dialog.
     */
    private <T> void initChoiceItem(String titleName, String ChoiceInput, Class<T> clz) {
        DropDownList downList = (DropDownList) getEditor(ChoiceInput);
        CrmBaseDataService crmBaseDataService = CrmBaseDataService.getInstance(this);
        List<CustomerStatus> customerList = crmBaseDataService.getCustomerStatusList(clz);
        DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle(titleName);
    }

}
