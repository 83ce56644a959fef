/*
 * Gathers the fields for a new CRM customer through the `EditActivity` binding framework and
 * submits them together with a contact. `initialBinding` declares each field, its label and its
 * editor type. `initialEditors` fills the drop-down lists from base data and builds the area and
 * industry trees from the local database. When the intent carries a "PersonalContact" extra,
 * `initObjectValue` pre-fills the customer from it and the screen title changes. `processSave`
 * copies the address into the bean, checks the required fields, and sends the customer JSON with a
 * nested "contact" object before recording the contact in the local address book.
 */
package com.eltetec.functions.crm.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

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
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerAddAActivity extends EditActivity {
	private CrmCustomer customer;
	private static final int ADD_CSUTOMER_SUCCESS = 2002;
	private Double x,y;
	@Override
	protected Binding[] initialBinding() {
		// Labels ending in "*" mark the three fields that `canLoad` requires: `briefName`,
		// `status` and `level`.
		ArrayList<Binding> result = new ArrayList<Binding>();
		result.add(new Binding("remark", "备注",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("briefName", "客户名称*",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("status", "客户状态*",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("level", "客户级别*",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("source", "客户来源",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("phone", "电话号码",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("industry", "行业",
				TreeDropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("area", "区域",
				TreeDropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("setupDate", "成立日期",
				DateEditorPrototype.INSTANCE, false));
		result.add(new Binding("name", "公司全名",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("customerAddress", "地址",
				AddressEditorPrototype.INSTANCE, false));
		result.add(new Binding("mainBusiness", "主营业务",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("englishName", "英文名称",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("busiCertNum", "营业执照编号",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("fax", "传真",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("website", "网址",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("email",
				"电子邮箱",
				DefaultTextEditorPrototype.INSTANCE,
				false));
		result.add(new Binding("zipCode", "邮编",
				DefaultTextEditorPrototype.INSTANCE, false));
		result.add(new Binding("scale", "规模",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("type", "客户类型",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("saleVolume", "年营业额",
				DropDownListEditorPrototype.INSTANCE, false));
		result.add(new Binding("ownership", "公司性质",
				DropDownListEditorPrototype.INSTANCE, false));
		return result.toArray(new Binding[result.size()]);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this precedes
		// `super.onCreate`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Placeholder bean; it is replaced by the bound bean in `initObjectValue` and
		// `processSave`.
		customer = new CrmCustomer();
	}
	
	public boolean contactBindCustomer(){
		// The presence of this extra selects the personal-contact path for the title, the pre-fill
		// and the save.
		return getIntent().hasExtra("PersonalContact");
	}
	@Override
	protected boolean processSave(BindObject bindObject) {
		try {

			BeanBindObject beanBindObject = ((BeanBindObject) bindObject);
			customer = (CrmCustomer) beanBindObject.getBean();
			// The address editor's value is split into the plain address and the X/Y coordinates
			// on the customer.
			CustomerAddress customerAddress = customer.getCustomerAddress();
			if(customerAddress!=null){
				customer.setAddress(customerAddress.getAddress());
				customer.setX(customerAddress.getX());
				customer.setY(customerAddress.getY());
			}
			if(x!=null&&y!=null){
				customer.setX(x);
				customer.setY(y);
			}
			
			// On failed validation `canLoad` has already shown a toast, and nothing is sent.
			if (canLoad(customer)) {
				// Builds a `CrmContact` from the personal contact's fields, nests its JSON under
				// "contact" in the customer JSON, submits it, and then stores the contact with the
				// card scan image path, or "" when there is none.
				if(contactBindCustomer()){
					JSONObject jsonObject = CustomerService.newInstance(this).entity2Json(customer);
					CrmPersonalContact crmPersonalContact = (CrmPersonalContact) getIntent().getSerializableExtra("PersonalContact");
					CrmContact crmContact = new CrmContact();
					crmContact.setCustomerName(crmPersonalContact.getCompany());
					crmContact.setName(crmPersonalContact.getName());
					crmContact.setTitle(crmPersonalContact.getDuty());
					crmContact.setPhone(crmPersonalContact.getPhone());
					crmContact.setMobilePhone(crmPersonalContact.getMobile());
					crmContact.setEmail(crmPersonalContact.getEmail());
					crmContact.setSex(crmPersonalContact.getSex());
					// The personal contact's address ends up in the contact's remark field.
					crmContact.setRemark(crmPersonalContact.getAddress());
					
	    			JSONObject contactObject = crmContact.getJsonObjLoad();
	    			jsonObject.put("contact", contactObject);
	    			CustomerService.newInstance(this).loadCustomer(this,jsonObject);
	    			CustomerService.newInstance(this).saveLocalAddressBook(crmContact,getIntent().hasExtra("cardScanImgPath")?getIntent().getStringExtra("cardScanImgPath"):"");
				}else{
					// With neither a "PersonalContact" nor a "contact" extra, a valid customer is
					// still not submitted.
					if(getIntent().hasExtra("contact")){
						CrmContact crmContact = (CrmContact) getIntent().getSerializableExtra("contact");
						JSONObject jsonObject = CustomerService.newInstance(this).entity2Json(customer);
						jsonObject.put("contact", crmContact.getJsonObjLoad());
						CustomerService.newInstance(this).loadCustomer(this,jsonObject);
						CustomerService.newInstance(this).saveLocalAddressBook(crmContact,getIntent().hasExtra("cardScanImgPath")?getIntent().getStringExtra("cardScanImgPath"):"");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true on every path, including failed validation and exceptions.
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure. For example, name "Acme" with level null
	 * shows only the level toast and returns false, even if status is also null.
	 */
	private boolean canLoad(CrmCustomer CrmCustomer) {
		boolean flag = false;
		if (TextUtils.isEmpty(CrmCustomer.getBriefName())) {
			ToastUtil.showToast(this, 0, "客户名称不能为空");
		} else if (CrmCustomer.getLevel() == null) {
			ToastUtil.showToast(this, 0, "客户级别不能为空");
		}  else if (CrmCustomer.getStatus() == null) {
			ToastUtil.showToast(this, 0, "客户状态不能为空");
		}  else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void initialEditors() {

		// Runs the base-data check first, because the drop-down lists below read their entries
		// from it.
		CrmBaseDataService.getInstance(this).checkBadeData(this);
		// Each call binds a drop-down editor, found by its binding key, to the base-data list for
		// that entity class.
		initChoiceItem("客户来源", "source", CrmCustomerSource.class);
		initChoiceItem("客户级别", "level", CrmCustomerLevel.class);
		initChoiceItem("规模", "scale", CrmCustomerScale.class);
		initChoiceItem("公司性质", "type", CrmCustomerType.class);
		initChoiceItem("客户状态", "status", CrmCustomerStatus.class);
		initChoiceItem("年营业额", "saleVolume", CrmCustomerSaleVolume.class);
		initChoiceItem("公司性质", "ownership", CrmCustomerOwnership.class);
		// Area and industry are hierarchical, so they use tree editors rather than flat lists.
		initAreaData("area");
		initIndustryData("industry");
		setOptionOpen(false);
	}
	
	/**
	 * Builds the industry tree under a synthetic root with id -1 and an empty name. If the query
	 * fails, the list stays empty and the root has no children.
	 */
	private void initIndustryData(String industyr){
		DropDownTreeList treeList = (DropDownTreeList) getEditor(industyr);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		
		DefaultTreeItem root = new DefaultTreeItem(-1L);//根节点
		root.setAttribute("name", "");
		List<CrmCustomerIndustry> list = new ArrayList<CrmCustomerIndustry>();
		try {
			list = application.getEntityManager().query(CrmCustomerIndustry.class, null, null, null);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		int rootIndex =0;
		ArrayList<Integer> rootList = new ArrayList<Integer>();
		for (CrmCustomerIndustry industrycustomer : list) {
			// `trList` is filled in the same order as `list`, so index i in one matches index i in
			// the other.
			DefaultTreeItem child = new DefaultTreeItem(industrycustomer.getId()*1L);
			child.setAttribute("name", industrycustomer.getName());//子节点
			trList.add(child);//添加进children集合
			// Rows whose parent id is -1 are top-level; their indexes are collected so they can be
			// attached to the root later.
			if(industrycustomer.getParentId()==-1){
				rootList.add(rootIndex);
			}
			rootIndex++;
		}
	
		// Compares every pair of rows, O(n²): row j becomes a child of row i when i's id equals
		// j's parent id. For A(id 1, parent -1) and B(id 2, parent 1), B goes under A and A goes
		// under the root.
		for (int i = 0; i <list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(i).getId()==list.get(j).getParentId()) {
					trList.get(i).addChild(trList.get(j));
				}
			}
		}
		
		if(rootList.size()>0){
			for (int i = 0; i < rootList.size(); i++) {
				root.addChild(trList.get(rootList.get(i)));
			}
		}
		DefaultTreeModel treeModel = new  DefaultTreeModel(root);
		treeList.setTreeModel(treeModel);
	}
	
	/**
	 * Same tree construction as the industry tree, applied to areas; each top-level area is also
	 * written to the debug log.
	 */
	private void initAreaData(String area){
		DropDownTreeList treeList = (DropDownTreeList) getEditor(area);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		
		DefaultTreeItem root = new DefaultTreeItem(-1L);//根节点
		root.setAttribute("name", "");
		List<CrmCustomerArea> list = new ArrayList<CrmCustomerArea>();
		try {
			list = application.getEntityManager().query(CrmCustomerArea.class, null, null, null);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		int rootIndex =0;
		ArrayList<Integer> rootList = new ArrayList<Integer>();
		for (CrmCustomerArea areaCustomer : list) {
			DefaultTreeItem child = new DefaultTreeItem(areaCustomer.getId()*1L);
			child.setAttribute("name", areaCustomer.getName());//子节点
			trList.add(child);//添加进children集合
			if(areaCustomer.getParentId()==-1){
				rootList.add(rootIndex);
				Log.d("follow", "root---"+areaCustomer.toString());
			}
			rootIndex++;
		}
	
		for (int i = 0; i <list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(i).getId()==list.get(j).getParentId()) {
					trList.get(i).addChild(trList.get(j));
				}
			}
		}
		
		if(rootList.size()>0){
			for (int i = 0; i < rootList.size(); i++) {
				root.addChild(trList.get(rootList.get(i)));
			}
		}
		DefaultTreeModel treeModel = new  DefaultTreeModel(root);
		treeList.setTreeModel(treeModel);
	}
	
	private <T> void initChoiceItem(String titleName, String ChoiceInput,
			Class<T> clz) {
		DropDownList downList = (DropDownList) getEditor(ChoiceInput);
		// The class argument only chooses which base-data table supplies the entries; every list
		// is handled as `CustomerStatus` items with "id" and "name".
		List<CustomerStatus> customerList = CrmBaseDataService
				.getInstance(this).getCustomerStatusList(clz);
		DefaultListModel listModel = new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle(titleName);
	}
	@Override
	protected void initObjectValue(Object object) {
		// Pre-fills from the personal contact: the company fills both the short and the full name,
		// and the contact's note goes into the website field.
		if(contactBindCustomer()){
			BeanBindObject beanBindObject = ((BeanBindObject) object);
			customer = (CrmCustomer) beanBindObject.getBean();
			CrmPersonalContact crmPersonalContact = (CrmPersonalContact) getIntent().getSerializableExtra("PersonalContact");
			customer.setBriefName(crmPersonalContact.getCompany());
			customer.setName(crmPersonalContact.getCompany());
			customer.setAddress(crmPersonalContact.getAddress());
			customer.setEmail(crmPersonalContact.getEmail());
			customer.setPhone(crmPersonalContact.getPhone());
			customer.setWebsite(crmPersonalContact.getNote());
		}
	}
	@Override
	protected void initView(EditActivity activity) {
		// The title shows the add-customer string on the personal-contact path and the literal
		// "第二步" otherwise.
		if(contactBindCustomer()){
			((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.add_customer));
		}else{
			((TextView)findViewById(R.id.syrenia_topview_title)).setText("第二步");
		}
		TextView btnSave = (TextView) activity
				.findViewById(R.id.syrenia_topview_btnOk);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(getResources().getString(R.string.save));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request code 100 or `ADD_CSUTOMER_SUCCESS` end this screen,
		// returning RESULT_OK with the original intent; other codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
			case ADD_CSUTOMER_SUCCESS:

				try {
					setResult(RESULT_OK,getIntent());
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
