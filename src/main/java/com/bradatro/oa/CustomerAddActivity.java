/*
 * Builds an add-customer form from the shared field configuration in XmlUtil.customerMenuList,
 * then saves the result. initialBinding turns each configured field into a Binding with an editor
 * prototype. initialEditors fills the drop-down and tree editors from content-provider rows.
 * processSave copies the bound bean into customer and checks required fields through reflection in
 * canLoad. When launched to link a personal contact, it nests that contact's JSON in the customer
 * JSON and calls Customer.loadCustomer. Otherwise it runs the comparison dialog, which may open
 * ContactAddActivity; a RESULT_OK from there closes this activity with RESULT_OK.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DateEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultNumberTextEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.DropDownListEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.andriodddit.ui.Prototype;
import com.bradatro.andriodddit.ui.StringDateEditorPrototype;
import com.bradatro.andriodddit.ui.TreeDropDownListEditorPrototype;
import com.bradatro.andriodddit.utils.CustomerNumberStatus;
import com.bradatro.andriodddit.utils.CustomerStatus;
import com.bradatro.andriodddit.utils.CustomerStringStatus;
import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DefaultTreeItem;
import com.bradatro.andriodddit.widget.DefaultTreeModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.andriodddit.widget.DropDownTreeList;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.AreaCustomer;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenu;
import com.bradatro.oa.provider.IndustryCustomer;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.provider.UserDefinedBaseData;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.util.spliteUtil;
import com.bradatro.oa.widget.DialogCompareCustomer;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerAddActivity extends EditActivity implements IOaInterface {
	/**
	 * Request code that loadCustomer passes to startActivityForResult and that onActivityResult
	 * matches before finishing.
	 */
	private static final int ADD_CSUTOMER_SUCCESS = 2002;

	/**
	 * Starts as an empty Customer in onCreate so the dialog and contact-entry paths always have an
	 * object. processSave replaces it with the bound bean, and it is serialized into the
	 * ContactAddActivity intent.
	 */
	private Customer customer;
	/**
	 * Assigned in compareCustomer; each dialog callback checks it for null before dismissing.
	 */
	DialogCompareCustomer dialogCompareCustomer;
	private OaApplication mApp;

	/**
	 * processSave copies these coordinates onto the customer only when both are non-null, so a
	 * half-set pair is ignored.
	 */
	private Double x;
	private Double y;

	/**
	 * Bindings come out in configuration order, not in the order of the checks below, because the
	 * outer loop walks the configuration list.
	 */
	@Override
	protected Binding[] initialBinding() {
		ArrayList<Binding> bindList = new ArrayList<Binding>();
		try {
			ArrayList<CustomerConfigurationMenu> customerMenuList = XmlUtil.customerMenuList;
			// TITLE and FIELD are parallel arrays indexed like the configuration list. Everything
			// runs inside one try, so an exception stops the scan, and bindings built before it
			// are still returned. For example, if entry 3 throws, the bindings from entries 0 to 2
			// remain.
			String[] TITLE = new String[customerMenuList.size()];
			String[] FIELD = new String[customerMenuList.size()];
			int i;
			for (i = 0; i < customerMenuList.size(); i++) {
				if (customerMenuList.get(i) != null) {
					TITLE[i] = customerMenuList.get(i).getTitleName();
					FIELD[i] = customerMenuList.get(i).getFieldName();
				}
			}
			for (i = 0; i < FIELD.length; i++) {
				// The same allow-blank flag is passed to each Binding and read again by canLoad to
				// decide which getters must return a value.
				boolean isCanNull = customerMenuList.get(i).isAllowBlank();
				
				// Built-in field names map to fixed editors: text, drop-down, tree drop-down for
				// industry and area, and a date editor for setupDate. A name that matches none of
				// them produces no binding.
				if (FIELD[i].equals("briefName")) {
					bindList.add(new Binding("briefName", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("source")) {
					bindList.add(new Binding("source", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("level")) {
					bindList.add(new Binding("level", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("phone")) {
					bindList.add(new Binding("phone", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("industry")) {
					bindList.add(new Binding("industry", TITLE[i], TreeDropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("area")) {
					bindList.add(new Binding("area", TITLE[i], TreeDropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("setupDate")) {
					bindList.add(new Binding("setupDate", TITLE[i], DateEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("name")) {
					bindList.add(new Binding("name", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("address")) {
					bindList.add(new Binding("address", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("mainBusiness")) {
					bindList.add(new Binding("mainBusiness", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("englishName")) {
					bindList.add(new Binding("englishName", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("busiCertNum")) {
					bindList.add(new Binding("busiCertNum", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("fax")) {
					bindList.add(new Binding("fax", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("website")) {
					bindList.add(new Binding("website", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("email")) {
					bindList.add(new Binding("email", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("zipCode")) {
					bindList.add(new Binding("zipCode", TITLE[i],
							DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("remark")) {
					bindList.add(new Binding("remark", TITLE[i], DefaultTextEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("scale")) {
					bindList.add(new Binding("scale", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("type")) {
					bindList.add(new Binding("type", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("status")) {
					bindList.add(new Binding("status", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("saleVolume")) {
					bindList.add(new Binding("saleVolume", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				if (FIELD[i].equals("ownership")) {
					bindList.add(new Binding("ownership", TITLE[i], DropDownListEditorPrototype.INSTANCE,isCanNull));
				}
				
				// A custom property is bound only when its configuration has a type and
				// getPrototype finds an editor for the type and xtype pair. For example,
				// stringProperty1 with type "String" and xtype "ComboBox" gets a drop-down, while
				// type "Date" with xtype "TextField" gets null and is left off the form.
				if (!TextUtils.isEmpty(customerMenuList.get(i).getType())) {
					if (FIELD[i].equals("stringProperty1")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if(p!=null){
							bindList.add(new Binding("stringProperty1", TITLE[i], p,isCanNull));
						}
					}
					if (FIELD[i].equals("stringProperty2")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if(p!=null){
							bindList.add(new Binding("stringProperty2", TITLE[i], p,isCanNull));
						}
					}

					if (FIELD[i].equals("stringProperty3")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if(p!=null){
							bindList.add(new Binding("stringProperty3", TITLE[i], p,isCanNull));
						}
					}
					
					if (FIELD[i].equals("numberProperty1")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if(p!=null){
							bindList.add(new Binding("numberProperty1", TITLE[i], p,isCanNull));
						}
					}
					
					if (FIELD[i].equals("numberProperty2")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if(p!=null){
							bindList.add(new Binding("numberProperty2", TITLE[i], p,isCanNull));
						}
					}
				}
				
			}
		} catch (Exception e) {
		}
		// The array length equals the number of bindings actually added, which can be fewer than
		// the configuration entries.
		Binding[] binds = new Binding[bindList.size()];
		for (int j = 0; j < bindList.size(); j++) {
			binds[j] = bindList.get(j);
		}
		return binds;
	}

	/**
	 * Maps a configuration type and xtype pair to an editor and returns null for any pair not
	 * listed. TextField and TextArea share the plain text editor. Custom Date fields use
	 * StringDateEditorPrototype, whereas the built-in setupDate uses DateEditorPrototype.
	 */
	private Prototype getPrototype(CustomerConfigurationMenu customerConfigurationMenu) {
		Prototype prototype = null;
		String type = customerConfigurationMenu.getType();
		String xtype = customerConfigurationMenu.getXtype();
		if(type.equals("String")){
			if(xtype.equals("TextField")){
				prototype = DefaultTextEditorPrototype.INSTANCE;
			}else if(xtype.equals("TextArea")){
				prototype = DefaultTextEditorPrototype.INSTANCE;
			}else if(xtype.equals("ComboBox")){
				prototype = DropDownListEditorPrototype.INSTANCE;
			}
		}else if(type.equals("Date")){
			if(xtype.equals("Date")){
				prototype = StringDateEditorPrototype.INSTANCE;
			}
		}else if(type.equals("Double")){
			if(xtype.equals("Number")){
				prototype = DefaultNumberTextEditorPrototype.INSTANCE;
			}else if(xtype.equals("ComboBox")){
				prototype = DropDownListEditorPrototype.INSTANCE;
			}
		}else if(type.equals("Boolean")){
			if(xtype.equals("ComboBox")){
				prototype = DropDownListEditorPrototype.INSTANCE;
			}
		}
		return prototype;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mApp = (OaApplication) getApplication();
		
		// Placeholder customer; processSave swaps in the bean bound to the form.
		customer = new Customer();
	}

	@Override
	protected void initObjectValue(Object object) {
		
	}

	
	  /**
	   * The OK button reads "finish" when a personal contact is being linked, since save completes
	   * here. Otherwise it reads "next", since save continues to contact entry.
	   */
	  @Override protected void initView(EditActivity editActivity) {
		  final TextView tv =
		  (TextView)findViewById(R.id.syrenia_topview_title);
		  tv.setText(getResources().getString(R.string.add_customer)); TextView
		  tvok = (TextView)editActivity.findViewById(R.id.syrenia_topview_btnOk);
		  tvok.setVisibility(View.VISIBLE); if(contactBindcustomer()){
		  tvok.setText(getResources().getString(R.string.syrenia_finish)); }else{
		  tvok.setText(getResources().getString(R.string.syrenia_next)); } }
	 
	/**
	 * Always returns true, even when validation fails or an exception is caught and printed. When
	 * canLoad reports an empty required field, nothing further happens.
	 */
	@Override
	protected boolean processSave(BindObject bo) {
		try {
			BeanBindObject beanBindObject = (BeanBindObject) bo;
			customer = (Customer) beanBindObject.getBean();
			if(x!=null&&y!=null){
				customer.setX(x);
				customer.setY(y);
			}
			if (canLoad(customer)) {
				
				if(contactBindcustomer()){
				
						JSONObject jsonObject = customer.getJsonFromClass(this);
						// Non-null here because contactBindcustomer has already confirmed that the
						// PersonalContact extra exists.
						PersonalContact personalContact = (PersonalContact)getIntent().getSerializableExtra("PersonalContact");
						Contact contact = new Contact();
						contact.setName(personalContact.getName());
						contact.setTitle(personalContact.getDuty());
						contact.setPhone(personalContact.getPhone());
						contact.setMobilePhone(personalContact.getMobile());
						contact.setEmail(personalContact.getEmail());
						contact.setSex(personalContact.getSex());
						contact.setRemark(personalContact.getNote());
						JSONObject contactObject = contact.getJsonObjLoad();
						// The contact's JSON is nested under the "contact" key, so customer and
						// contact go to Customer.loadCustomer as one object.
						jsonObject.put("contact", contactObject);
						
						Customer.loadCustomer(this, jsonObject);
					
				}else{
					compareCustomer();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Builds four callbacks and hands them to the dialog with the customer's JSON. OK dismisses
	 * and moves on to contact entry, cancel dismisses and closes this activity, and save only
	 * dismisses.
	 */
	private void compareCustomer() {
		final DialogCompareCustomer.OnCompareCustomerClickOk clickOk = new DialogCompareCustomer.OnCompareCustomerClickOk() {
			@Override
			public void clickOk() {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();
				}
				loadCustomer();

			}
		};
		final DialogCompareCustomer.OnCompareCustomerClickCancel clickCancel = new DialogCompareCustomer.OnCompareCustomerClickCancel() {
			@Override
			public void clickCancelk() {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();
				}
				finish();
			}
		};
		final DialogCompareCustomer.OnCompareCustomerClickSave clickSave = new DialogCompareCustomer.OnCompareCustomerClickSave() {
			@Override
			public void clickSave(String customerId) {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();

				}

			}
		};
		final DialogCompareCustomer.IsOnCompareCustomer isOnCompareCustomer = new DialogCompareCustomer.IsOnCompareCustomer() {

			@Override
			public void isOnCompare(int retFlag) {
				// Outcome codes: 0 shows the comparison dialog, 1 goes straight to contact entry,
				// 2 shows a failure toast. Any other value does nothing.
				switch (retFlag) {
				case 0:

					// The feature is set before show, because a dialog window also rejects
					// features once its content exists.
					dialogCompareCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogCompareCustomer.show();
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					WindowManager.LayoutParams lp = dialogCompareCustomer.getWindow().getAttributes();
					// Width and height are copied from the default display, so the dialog covers
					// the whole screen.
					lp.width = display.getWidth();
					lp.height = (int) (display.getHeight());
					dialogCompareCustomer.getWindow().setAttributes(lp);
					break;
				case 1:

					loadCustomer();
					break;
				case 2:
					ToastUtil.showToast(CustomerAddActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					break;
				}

			}
		};

		dialogCompareCustomer = new DialogCompareCustomer(this, this, clickOk, clickCancel, clickSave, isOnCompareCustomer, false, customer
				.getJsonFromClass(this));

	}

	/**
	 * Returns the first public method, inherited ones included, whose name and parameter count
	 * match, or null. Parameter types are not compared, so overloads with the same count are not
	 * told apart.
	 */
	private Method findMethod(Object bean, String name, int paramLength) {
		final Method[] allMethods = bean.getClass().getMethods();

		Method method;

		for (int index = 0, count = allMethods.length; index < count; index++) {
			method = allMethods[index];

			if (method.getName().equals(name) && method.getParameterTypes().length == paramLength) {
				return method;
			}
		}
		return null;
	}

	// Checks every required field through its getter and reports the first empty one.
	private boolean canLoad(Customer cc) {
		ArrayList<CustomerConfigurationMenu> customerMenuList = XmlUtil.customerMenuList;
		for (CustomerConfigurationMenu cusItem : customerMenuList) {
			if(cusItem.isAllowBlank()){
				continue;
			}
			String name = cusItem.getFieldName();
			// Builds the getter name by upper-casing the first letter, for example "zipCode"
			// becomes "getZipCode".
			name = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
			// A reflection failure, including a null m when no getter matches, is caught and
			// printed, and the loop continues, so that field counts as filled.
			Method m = findMethod(cc, name, 0);
			try {

				Object value = m.invoke(cc);
				// Only a null value or an empty toString fails; a number such as 0.0 passes
				// because its text "0.0" is not empty.
				if (value == null || TextUtils.isEmpty(value.toString())) {
					// Returns at the first empty field, so each save attempt reports only one
					// missing field.
					ToastUtil.showToast(this, 0, cusItem.getTitleName() +getResources().getString(R.string.toast_cantbenull));
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * A null cursor yields null, which initChoiceItem treats as no choices. Otherwise it reads the
	 * named column of the cursor's current row.
	 */
	private String baseString(Cursor curs, String column) {
		return curs == null ? null : curs.getString(curs.getColumnIndex(column));
	}

	@Override
	protected void initialEditors() {
		// Only the first row of the base-data provider is read, because the cursor is advanced
		// once here and never again.
		Cursor curs = getContentResolver().query(ContactData.CONTENT_URI,
				null, null, null, null);
		// The toast warns about missing base data but does not stop the method; built-in
		// drop-down fields then get no choices.
		if(curs == null || !curs.moveToNext()){
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_basedata_isnull));
			if(curs != null){
				curs.close();
			}
			curs = null;
		}
		ArrayList<CustomerConfigurationMenu> customerMenuList = XmlUtil.customerMenuList;
		for (CustomerConfigurationMenu cusItem : customerMenuList) {
			if(cusItem.getFieldName().equals("source")){
				String methods = baseString(curs, "customerSource");
				initChoiceItem(cusItem.getTitleName(),"source",methods);
			}
			if(cusItem.getFieldName().equals("level")){
				String methods = baseString(curs, "customerLevel");
				initChoiceItem(cusItem.getTitleName(),"level",methods);
			}
			if(cusItem.getFieldName().equals("scale")){
				String methods = baseString(curs, "companyScale");
				initChoiceItem(cusItem.getTitleName(),"scale",methods);
			}
			if(cusItem.getFieldName().equals("type")){
				String methods = baseString(curs, "customerType");
				initChoiceItem(cusItem.getTitleName(),"type",methods);
			}
			if(cusItem.getFieldName().equals("status")){
				String methods = baseString(curs, "customerStatus");
				initChoiceItem(cusItem.getTitleName(),"status",methods);
			}
			if(cusItem.getFieldName().equals("saleVolume")){
				String methods = baseString(curs, "customerSaleVolume");
				initChoiceItem(cusItem.getTitleName(),"saleVolume",methods);
			}
			if(cusItem.getFieldName().equals("ownership")){
				String methods = baseString(curs, "ownership");
				initChoiceItem(cusItem.getTitleName(),"ownership",methods);
			}
			
			
			// Custom ComboBox fields query UserDefinedBaseData once per field and read the column
			// named after the field from the first row. Double and Boolean fields get numeric ids,
			// and String fields get string ids. Each of these cursors is closed before the next
			// field.
			if(!TextUtils.isEmpty(cusItem.getXtype())&&!TextUtils.isEmpty(cusItem.getType())){
				if(cusItem.getXtype().equals("ComboBox")){
					Cursor comCursor = getContentResolver().query(UserDefinedBaseData.CONTENT_URI, null, null, null, null);
					boolean comHasRow = comCursor!=null && comCursor.moveToNext();
					if(cusItem.getType().equals("Double")||cusItem.getType().equals("Boolean")){
						String methods = comHasRow ? comCursor.getString(comCursor.getColumnIndex(cusItem.getFieldName())) : null;
						initNumberChoiceItem(cusItem.getTitleName(),cusItem.getFieldName(),methods);
					}else if(cusItem.getType().equals("String")){
						String methods = comHasRow ? comCursor.getString(comCursor.getColumnIndex(cusItem.getFieldName())) : null;
						initStringChoiceItem(cusItem.getTitleName(),cusItem.getFieldName(),methods);
					}
					 if(comCursor!=null&&!comCursor.isClosed()){
						 comCursor.close();
					 }
				}
			}
			
			
			// Area and industry editors are cast to DropDownTreeList, so initialBinding must have
			// bound them with the tree prototype.
			if (cusItem.getFieldName().equals("area")) {
				initAreaData("area");
			}
			if (cusItem.getFieldName().equals("industry")) {
				initIndustryData("industry");
			}
		}
		
		// The base-data cursor stays open through the loop, because each built-in field reads from
		// the same first row.
		if(curs!=null&&!curs.isClosed()){
			curs.close();
		}
		
		
	}

	
	private void initIndustryData(String industyr) {

		DropDownTreeList treeList = (DropDownTreeList) getEditor(industyr);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		// Synthetic root with id -1 and an empty name; Long.parseLong(-1 + "") yields -1.
		DefaultTreeItem root = new DefaultTreeItem(Long.parseLong(-1 + ""));
		root.setAttribute("name", "");
		ArrayList<IndustryCustomer> list = new ArrayList<IndustryCustomer>();

		ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		Cursor cursor = getContentResolver().query(IndustryCustomer.CONTENT_URI, null, null, null, null);
		int rootIndex = 0;
		ArrayList<Integer> rootList = new ArrayList<Integer>();
		// Row k becomes list entry k and tree item k, so the two lists share indexes. Ids and
		// parent ids are parsed from strings, and a non-numeric value throws NumberFormatException
		// out of this method. Indexes of rows with parent id -1 are collected for the root.
		while (cursor.moveToNext()) {
			IndustryCustomer industrycustomer = new IndustryCustomer();
			int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
			industrycustomer.setId(id);
			industrycustomer.setParentId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("parentId"))));
			industrycustomer.setName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(industrycustomer);

			DefaultTreeItem child = new DefaultTreeItem((long) (1) * id);
			child.setAttribute("name", industrycustomer.getName());
			trList.add(child);
			if (industrycustomer.getParentId() == -1) {
				rootList.add(rootIndex);
				Log.d("follow", "root---" + industrycustomer.toString());
			}
			rootIndex++;
		}
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		// Compares every pair, so n rows take n² checks. Item j goes under item i whenever i's id
		// equals j's parent id. For example, rows (id 1, parent -1) and (id 5, parent 1) put item
		// 5 under item 1 and item 1 under the root. If two rows share an id, a child is attached
		// under both.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(i).getId() == list.get(j).getParentId()) {
					trList.get(i).addChild(trList.get(j));
				}
			}
		}

		// Only rows with parent id -1 hang from the root. A row whose parent id matches no row and
		// is not -1 ends up in no subtree reachable from the root.
		if (rootList.size() > 0) {
			for (int i = 0; i < rootList.size(); i++) {
				root.addChild(trList.get(rootList.get(i)));
			}
		}
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		treeList.setTreeModel(treeModel);

	}

	/**
	 * Same tree construction as initIndustryData, reading the area provider instead.
	 */
	private void initAreaData(String area) {

		DropDownTreeList treeList = (DropDownTreeList) getEditor(area);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		DefaultTreeItem root = new DefaultTreeItem(Long.parseLong(-1 + ""));
		root.setAttribute("name", "");
		ArrayList<AreaCustomer> list = new ArrayList<AreaCustomer>();

		ArrayList<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		Cursor cursor = getContentResolver().query(AreaCustomer.CONTENT_URI, null, null, null, null);
		int rootIndex = 0;
		ArrayList<Integer> rootList = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			AreaCustomer areaCustomer = new AreaCustomer();
			int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
			areaCustomer.setId(id);
			areaCustomer.setParentId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("parentId"))));
			areaCustomer.setName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(areaCustomer);

			DefaultTreeItem child = new DefaultTreeItem((long) (1) * id);
			child.setAttribute("name", areaCustomer.getName());
			trList.add(child);
			if (areaCustomer.getParentId() == -1) {
				rootList.add(rootIndex);
				Log.d("follow", "root---" + areaCustomer.toString());
			}
			rootIndex++;
		}
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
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
	 * Each split item has the form id|name. The text before the first "|" becomes a BigDecimal id,
	 * and the rest becomes the label, so "2|Large" gives id 2 and name "Large". An item without
	 * "|" or with a non-numeric id throws inside the try and is skipped.
	 */
	private void initNumberChoiceItem(String titleName,String ChoiceInput,String methods) {
		DropDownList downList = (DropDownList) getEditor(ChoiceInput);
		List<CustomerNumberStatus> customerList = new ArrayList<CustomerNumberStatus>();
		if (!TextUtils.isEmpty(methods)) {
			String[] items = spliteUtil.spliteContactData(methods);
			for (int ii = 0; ii < items.length; ii++) {
				if (!TextUtils.isEmpty(items[ii])) {
					try{
					String value = items[ii].substring(items[ii].indexOf("|") + 1, items[ii].length());
					String id = items[ii].substring(0, items[ii].indexOf("|"));
					BigDecimal bigDecimalId = new BigDecimal(id);
					Number number = (Number)bigDecimalId;
					customerList.add(new CustomerNumberStatus(number, value));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		// The model is set even when empty, so the editor always gets a list model, id and display
		// attribute names, and a dialog title.
		DefaultListModel listModel = new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle(titleName);
	}

	
	/**
	 * Keeps the id as text, so "A1|Gold" gives id "A1". An item with no "|" makes substring(0, -1)
	 * throw, and that exception is not caught here, so it reaches the caller.
	 */
	private void initStringChoiceItem(String titleName,String ChoiceInput,String methods) {

		DropDownList downList = (DropDownList) getEditor(ChoiceInput);
		List<CustomerStringStatus> customerList = new ArrayList<CustomerStringStatus>();
		if (!TextUtils.isEmpty(methods)) {
			String[] items = spliteUtil.spliteContactData(methods);
			for (int ii = 0; ii < items.length; ii++) {
				if (!TextUtils.isEmpty(items[ii])) {
					String value = items[ii].substring(items[ii].indexOf("|") + 1, items[ii].length());
					String id = items[ii].substring(0, items[ii].indexOf("|"));
					customerList.add(new CustomerStringStatus(id, value));
				}
			}
		}

		DefaultListModel listModel = new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle(titleName);

	}
	
	
	private void initChoiceItem(String titleName,String ChoiceInput,String methods) {
		DropDownList downList = (DropDownList) getEditor(ChoiceInput);

		List<CustomerStatus> customerList = new ArrayList<CustomerStatus>();
		if (!TextUtils.isEmpty(methods)) {
			String[] items = spliteUtil.spliteContactData(methods);
			for (int ii = 0; ii < items.length; ii++) {
				if (!TextUtils.isEmpty(items[ii])) {
					String value = items[ii].substring(items[ii].indexOf("|") + 1, items[ii].length());
					String id = items[ii].substring(0, items[ii].indexOf("|"));
					// The id is parsed as an int and then widened to Long, so "3|VIP" gives 3L. A
					// non-integer id throws NumberFormatException, which is not caught.
					customerList.add(new CustomerStatus(Long.valueOf(Integer.parseInt(id)
							* 1L), value));
				}
			}
		}

		DefaultListModel listModel = new DefaultListModel(customerList);
		downList.setListModel(listModel);
		downList.setIdName("id");
		downList.setDisplayName("name");
		downList.setDialogTitle(titleName);

	}

	

	/**
	 * True only when both extras are present and the contact_bind_customer extra holds its own key
	 * as its value.
	 */
	public boolean contactBindcustomer(){
		if(getIntent().hasExtra("contact_bind_customer")&&getIntent().hasExtra("PersonalContact")){
			if(getIntent().getStringExtra("contact_bind_customer").equals("contact_bind_customer")){
				
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Opens ContactAddActivity with an empty Contact bean, the customer_bind_contact marker and
	 * the current customer under "customer". The request code is what lets onActivityResult
	 * recognise the reply.
	 */
	public void loadCustomer() {
		try {
			BeanBindObject bo = new BeanBindObject(new Contact());
			Intent it = new Intent(this, ContactAddActivity.class);
			it.putExtra("binding_object_extra", bo);
			it.putExtra("customer_bind_contact", "customer_bind_contact");
			Bundle bundle = new Bundle();
			bundle.putSerializable("customer", customer);
			it.putExtras(bundle);
			startActivityForResult(it, ADD_CSUTOMER_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for ADD_CSUTOMER_SUCCESS closes this activity, returning its own starting
		// intent as the result data. Any other result leaves the form open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_CSUTOMER_SUCCESS:
				try {
					setResult(RESULT_OK, this.getIntent());
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

}
